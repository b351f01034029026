package stubserver;

import stubserver.Store.Comment;

/**
 * What a test may ask the stand-in about its comments (the quiz's comment wall and its replies), and the one thing it may
 * change: the time a comment was posted, so that a comment can be as old as the delete window needs without waiting a day.
 */
public final class StubComments {

    private StubComments() {
    }

    /** The id of the newest comment with this text, or null when there is none. */
    public static String idOf(String content) {
        synchronized (Store.class) {
            Comment c = find(content);
            return c == null ? null : String.valueOf(c.id);
        }
    }

    /** The text of the comment with this id, or null when it is gone. */
    public static String content(String id) {
        synchronized (Store.class) {
            Comment c = Store.comment(Integer.parseInt(id));
            return c == null ? null : c.content;
        }
    }

    /** The id of the comment that the one with this text replies to ("0" for a top-level one), or null. */
    public static String parentOf(String content) {
        synchronized (Store.class) {
            Comment c = find(content);
            return c == null ? null : String.valueOf(c.pid);
        }
    }

    /** How many users like the newest comment with this text (-1 when there is none). */
    public static int likes(String content) {
        synchronized (Store.class) {
            Comment c = find(content);
            return c == null ? -1 : c.likes.size();
        }
    }

    /** Moves the posting time of the newest comment with this text back by the given hours. */
    public static void backdate(String content, int hours) {
        synchronized (Store.class) {
            Comment c = find(content);
            if (c == null) {
                throw new IllegalArgumentException("no comment " + content);
            }
            c.created -= hours * 3600_000L;
        }
    }

    private static Comment find(String content) {
        for (int i = Store.comments.size() - 1; i >= 0; i--) {
            if (Store.comments.get(i).content.equals(content)) {
                return Store.comments.get(i);
            }
        }
        return null;
    }
}
