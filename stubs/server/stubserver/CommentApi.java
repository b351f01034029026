// Part of the stand-in for the app's back-end server (see StubServer): not the real server.
package stubserver;

import static stubserver.StubServer.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Comment;
import stubserver.Store.Msg;
import stubserver.Store.Player;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * Comments with replies and likes: the quiz's comment wall (V3 Comment/...), the messages they cause (V3 Message/...),
 * and the comments on recordings (Interface/KtvRecord/comment...). Reads answer 200, writes 201; deleting a
 * comment older than a day answers 400 ("too late").
 */
final class CommentApi {

    static final long DELETE_WINDOW_MS = 24 * 3600_000L;

    private CommentApi() {
    }

    static Res handle(Req r, String path, Player me) {
        switch (path) {
            case "Comment/lists":
                return lists(r, me);
            case "Comment/detail":
                return detail(r, me, 0);
            case "Comment/children":
                return children(r, me, 0);
            case "Comment/submit":
                return submit(r, me, 0, r.get("pid"));
            case "Comment/update":
                return update(r, me);
            case "Comment/del":
                return delete(r, me, 0);
            case "Comment/parise":
                return like(r, me, 0);
            case "Comment/my":
                return my(me);
            case "Message/count":
                return count(me);
            case "Message/lists":
                return messages(r, me);
            default:
                return Res.json(404, o("message", "no such path: V3/" + path));
        }
    }

    // ------------------------------------------------------------------ shapes

    private static String uid(Player p) {
        return p == null ? "" : p.uid();
    }

    private static Map<String, Object> info(String uid) {
        Player p = Store.byUid(uid);
        return p == null ? o("nickname", "", "avatar", "") : p.info();
    }

    private static List<Comment> replies(Comment top) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : Store.comments) {
            if (c.top == top.id) {
                out.add(c);
            }
        }
        return out;
    }

    private static int direct(Comment c) {
        int n = 0;
        for (Comment x : Store.comments) {
            n += x.pid == c.id ? 1 : 0;
        }
        return n;
    }

    private static Map<String, Object> item(Comment c, Player me) {
        return o("id", String.valueOf(c.id), "user_id", c.uid, "content", c.content, "status", "1",
                "created", Store.secs(c.created), "parise_num", String.valueOf(c.likes.size()),
                "user_parised", c.likes.contains(uid(me)) ? "1" : "0", "reply_num", String.valueOf(replies(c).size()),
                "user_info", info(c.uid));
    }

    private static Map<String, Object> reply(Comment c, Player me) {
        Comment parent = Store.comment(c.pid);
        String to = parent == null ? "" : parent.uid;
        Map<String, Object> m = item(c, me);
        m.put("comment_id", String.valueOf(c.id));
        m.put("top_pid", String.valueOf(c.top));
        m.put("pid", String.valueOf(c.pid));
        m.put("children_num", String.valueOf(direct(c)));
        m.put("to_user_id", to);
        m.put("to_user_info", info(to));
        m.put("reply_info", o("content", parent == null ? "" : parent.content));
        m.put("children", new ArrayList<>());
        return m;
    }

    private static List<Object> replyList(List<Comment> cs, Player me) {
        List<Object> out = new ArrayList<>();
        for (Comment c : cs) {
            out.add(reply(c, me));
        }
        return out;
    }

    /** A comment that belongs to the wall (record 0) or to the given recording (record -1 = any recording). */
    private static Comment find(Req r, int record) {
        Comment c = Store.comment(r.num("id", 0));
        return c == null || (record == 0 ? c.record != 0 : c.record == 0) ? null : c;
    }

    // ------------------------------------------------------------------ the comment wall

    private static Res lists(Req r, Player me) {
        List<Comment> tops = new ArrayList<>();
        for (Comment c : Store.comments) {
            if (c.record == 0 && c.pid == 0) {
                tops.add(0, c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Comment c : StubServer.page(tops, r.num("page", 1), 10)) {
            list.add(item(c, me));
        }
        return Res.ok(o("total", String.valueOf(tops.size()), "event_text", "", "rice", "0", "list", list));
    }

    /** The top comment with its first replies, the most liked replies and who liked it (wall or recording). */
    static Res detail(Req r, Player me, int record) {
        Comment c = find(r, record);
        if (c == null) {
            return Res.error(r.t("评论不存在或已删除", "The comment was deleted"));
        }
        List<Comment> all = replies(c);
        List<Comment> hot = new ArrayList<>();
        for (Comment x : all) {
            if (!x.likes.isEmpty()) {
                hot.add(x);
            }
        }
        hot.sort((a, b) -> b.likes.size() - a.likes.size());
        List<Object> likers = new ArrayList<>();
        for (String u : c.likes) {
            Map<String, Object> m = info(u);
            m.put("user_id", u);
            likers.add(m);
        }
        Map<String, Object> m = item(c, me);
        m.put("event_text", "");
        m.put("rice", "0");
        m.put("children", o("list", replyList(StubServer.page(all, 1, 10), me)));
        m.put("hot_reply_list", replyList(hot.subList(0, Math.min(3, hot.size())), me));
        m.put("parise_user_list", likers);
        return Res.ok(m);
    }

    static Res children(Req r, Player me, int record) {
        Comment c = find(r, record);
        if (c == null) {
            return Res.error(r.t("评论不存在或已删除", "The comment was deleted"));
        }
        return Res.ok(o("list", replyList(StubServer.page(replies(c), r.num("page", 1), 10), me)));
    }

    /** A new comment: pid "0"/"" = top level, else a reply to that comment. */
    static Res submit(Req r, Player me, int record, String pid) {
        if (me == null || me.tourist) {
            return Res.error(r.t("请先登录", "Please log in first"));
        }
        String content = r.get("content");
        if (content.isEmpty() || content.length() > 500) {
            return Res.error(r.t("评论内容为1-500个字符", "A comment has 1 to 500 characters"));
        }
        Comment parent = null;
        if (!pid.isEmpty() && !pid.equals("0")) {
            parent = Store.comment(Integer.parseInt(pid.replaceAll("\\D", "0")));
            if (parent == null || parent.record != record) {
                return Res.error(r.t("评论不存在或已删除", "The comment was deleted"));
            }
        }
        Comment c = new Comment();
        c.id = Store.nextId++;
        c.uid = me.uid();
        c.content = content;
        c.record = record;
        c.device = r.get("divice").isEmpty() ? r.header("X-Device") : r.get("divice");
        if (parent != null) {
            c.pid = parent.id;
            c.top = parent.top == 0 ? parent.id : parent.top;
            if (record == 0) {
                Store.notify(parent.uid, me, 1, content, parent);
            }
        }
        Store.comments.add(c);
        return Res.json(201, o("id", String.valueOf(c.id), "message", r.t("评论成功", "Comment posted")));
    }

    private static Res update(Req r, Player me) {
        Comment c = find(r, 0);
        if (c == null) {
            return Res.error(r.t("评论不存在或已删除", "The comment was deleted"));
        }
        if (!c.uid.equals(uid(me))) {
            return Res.error(r.t("只能修改自己的评论", "You can only edit your own comments"));
        }
        if (r.get("content").isEmpty() || r.get("content").length() > 500) {
            return Res.error(r.t("评论内容为1-500个字符", "A comment has 1 to 500 characters"));
        }
        c.content = r.get("content");
        return Res.json(201, o("id", String.valueOf(c.id), "message", r.t("修改成功", "Comment updated")));
    }

    /** Deletes the comment and every reply below it. */
    static Res delete(Req r, Player me, int record) {
        Comment c = find(r, record);
        if (c == null) {
            return Res.error(r.t("评论不存在或已删除", "The comment was deleted"));
        }
        if (!c.uid.equals(uid(me))) {
            return Res.error(r.t("只能删除自己的评论", "You can only delete your own comments"));
        }
        if (System.currentTimeMillis() - c.created > DELETE_WINDOW_MS) {
            return Res.json(400, o("message", r.t("已超过可删除时间", "Too late to delete")));
        }
        Set<Integer> gone = new HashSet<>();
        gone.add(c.id);
        for (boolean more = true; more; ) {
            more = false;
            for (Comment x : Store.comments) {
                if (!gone.contains(x.id) && gone.contains(x.pid)) {
                    more = gone.add(x.id);
                }
            }
        }
        Store.comments.removeIf(x -> gone.contains(x.id));
        return Res.json(201, o("message", r.t("删除成功", "Deleted")));
    }

    /** Like, or with cancel=1 unlike. */
    static Res like(Req r, Player me, int record) {
        Comment c = find(r, record);
        if (c == null) {
            return Res.error(r.t("评论不存在或已删除", "The comment was deleted"));
        }
        if (me == null || me.tourist) {
            return Res.error(r.t("请先登录", "Please log in first"));
        }
        if (r.get("cancel").equals("1")) {
            c.likes.remove(me.uid());
        } else if (c.likes.add(me.uid()) && record == 0) {
            Store.notify(c.uid, me, 2, r.t("赞了你的评论", "liked your comment"), c);
        }
        return Res.json(201, o("parise_num", String.valueOf(c.likes.size())));
    }

    private static Res my(Player me) {
        List<Object> out = new ArrayList<>();
        for (Comment c : Store.comments) {
            if (c.uid.equals(me.uid())) {
                out.add(0, o("id", String.valueOf(c.id), "pid", String.valueOf(c.top), "content", c.content,
                        "created", String.valueOf(c.created), "from", c.record == 0 ? "1" : "2"));
            }
        }
        return Res.ok(out);
    }

    // ------------------------------------------------------------------ messages

    private static Res count(Player me) {
        int[] n = new int[3];
        for (Msg m : Store.messages) {
            if (m.to.equals(me.uid()) && !m.read) {
                n[m.type]++;
            }
        }
        return Res.ok(o("total", n[1] + n[2], "comment", n[1], "parise", n[2]));
    }

    /** type 1 = replies, 2 = likes, newest first; listing marks them read. */
    private static Res messages(Req r, Player me) {
        int type = r.num("type", 1);
        List<Object> out = new ArrayList<>();
        for (Msg m : Store.messages) {
            if (m.to.equals(me.uid()) && m.type == type) {
                m.read = true;
                Map<String, Object> from = info(m.from);
                out.add(o("from_user_id", m.from, "from", from.get("nickname"), "from_user_info", from,
                        "updated", String.valueOf(m.time), "content", m.content,
                        "info", o("comment_id", String.valueOf(m.commentId), "comment_content", m.commentContent)));
            }
        }
        Collections.reverse(out);
        return Res.ok(o("lists", StubServer.page(out, r.num("page", 1), 20)));
    }

    // ------------------------------------------------------------------ comments on recordings

    static Map<String, Object> recordComment(Comment c, Player me) {
        Comment parent = Store.comment(c.pid);
        String to = parent == null ? "" : parent.uid;
        Map<String, Object> m = o("top_pid", String.valueOf(c.top), "pid", String.valueOf(c.pid),
                "comment_id", String.valueOf(c.id), "date", Store.date("MM-dd HH:mm", c.created), "device", c.device,
                "user_id", c.uid, "to_user_id", to, "content", c.content, "created", c.created / 1000,
                "to_user_info", info(to), "user_info", recordUser(c.uid));
        if (c.pid == 0) {
            List<Object> kids = new ArrayList<>();
            for (Comment x : replies(c)) {
                kids.add(recordComment(x, me));
            }
            m.put("parise_num", c.likes.size());
            m.put("reply_num", kids.size());
            m.put("children_num", kids.size());
            m.put("user_parised", c.likes.contains(uid(me)) ? 1 : 0);
            m.put("children", kids);
        }
        return m;
    }

    static Map<String, Object> recordUser(String uid) {
        Map<String, Object> m = info(uid);
        int n = 0;
        for (Store.Record x : Store.records) {
            n += x.uid.equals(uid) ? 1 : 0;
        }
        m.put("record_num", n);
        return m;
    }

    /** RecordCommentInfos: the top-level comments of a recording, newest first, with their replies. */
    static Map<String, Object> recordComments(int record, int page, int limit, Player me) {
        List<Comment> tops = new ArrayList<>();
        for (Comment c : Store.comments) {
            if (c.record == record && c.pid == 0) {
                tops.add(0, c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Comment c : StubServer.page(tops, page, limit)) {
            list.add(recordComment(c, me));
        }
        return o("start", (Math.max(page, 1) - 1) * limit, "total", tops.size(), "limit", limit, "page", Math.max(page, 1),
                "list", list);
    }
}
