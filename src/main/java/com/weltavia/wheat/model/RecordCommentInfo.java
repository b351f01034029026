/*
 * Public fields with counters as ints, created as a long, and nested RecordChildCommentInfo items
 * held in children.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class RecordCommentInfo {
    public String top_pid;
    public String pid;
    public String comment_id;
    public String date;
    public String device;
    public String user_id;
    public String to_user_id;
    public String content;
    public long created;
    public int parise_num;
    public int reply_num;
    public int user_parised;
    /**
     * children_num is stored apart from children, so it need not equal children.size().
     */
    public int children_num;
    public RecordUserInfo user_info;
    public List<RecordChildCommentInfo> children;

}
