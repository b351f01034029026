/*
 * Public String fields plus two RecordUserInfo references, one paired with user_id and the other
 * with to_user_id.
 */
package com.weltavia.wheat.model;

public class RecordChildCommentInfo {
    public String pid;
    public String comment_id;
    public String date;
    public String device;
    public String user_id;
    public String to_user_id;
    public String content;
    public String created;
    public RecordUserInfo to_user_info;
    public RecordUserInfo user_info;

}
