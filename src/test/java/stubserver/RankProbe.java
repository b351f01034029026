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

    /** How many users the server ranks for this period (today, month, year, all). */
    public static synchronized int rankedCount(String type) {
        return QuizApi.ranking(Store.periodStart(type)).size();
    }
}
