package stubserver;

/**
 * Test-side look into the stand-in server's state for the ranking tests: what the server holds
 * for a user, and extra ranked users so that a ranking has more than one page.
 */
public final class RankProbe {

    private RankProbe() {
    }

    /** The user id the app sees for the user with this nickname, or null. */
    public static synchronized String idOf(String nickname) {
        for (Store.Player p : Store.users.values()) {
            if (p.nickname.equals(nickname)) {
                return p.uid();
            }
        }
        return null;
    }

    /** The rice this user earned in all time, as the server counts it. */
    public static synchronized int totalRice(String nickname) {
        return Store.byUid(idOf(nickname)).riceSince(0);
    }

    /** The player with this id as the app sends it ("-n" for a guest) earns rice now. */
    public static synchronized void earn(String uid, int rice) {
        Store.byUid(uid).addRice(rice);
    }

    /** Adds users named prefix+1..prefix+n, each with one grain earned now; once per prefix. */
    public static synchronized void addRankedUsers(String prefix, int n) {
        if (idOf(prefix + 1) != null) {
            return;
        }
        for (int i = 1; i <= n; i++) {
            Store.Player p = Store.newUser("86", "", "");
            p.nickname = prefix + i;
            p.addRice(1);
        }
    }

    /** The names the server ranks for this period, in rank order, at most the first max. */
    public static synchronized java.util.List<String> rankedNames(String type, int max) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Store.Player p : QuizApi.ranking(Store.periodStart(type))) {
            if (out.size() < max) {
                out.add(p.name());
            }
        }
        return out;
    }
}
