/*
 * One reply in a comment thread. children is a list of this same type, so replies form a tree
 * whose depth depends only on the data. Each reply carries its own id, pid, top_pid and comment_id
 * as strings, counts also kept as text, and two ToUserInfo objects for user_info and to_user_info.
 * There is no logic: accessors only read and write fields.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

import java.util.ArrayList;

public class CommentDetailReplyModel {

    private String id;
    private String user_id;
    private String content;
    /**
     * pid and top_pid are plain ids; nothing here links them to parent objects, so finding a
     * parent means matching id strings.
     */
    private String top_pid;
    private String pid;
    private String reply_num;
    private String created;
    private String parise_num;
    /**
     * children_num and reply_num are stored apart from the children list, and nothing keeps them
     * equal to children.size().
     */
    private String children_num;
    private String user_parised;

    /**
     * to_user_id and to_user_info are set independently, and no code here checks that they name
     * the same user.
     */
    private String to_user_id;
    @InstanceModel
    private ToUserInfo to_user_info;
    /**
     * Self-typed list: a recursive walk goes one level deeper per call, and a null or empty list
     * ends that branch.
     */
    private ArrayList<CommentDetailReplyModel> children;
    private String comment_id;

    @InstanceModel
    private ReplyInfo reply_info;

    /**
     * Has the same ToUserInfo type as to_user_info, so swapping the two compiles without error;
     * pick them by field name.
     */
    @InstanceModel
    private ToUserInfo user_info;

    public ReplyInfo getReply_info() {
        return reply_info;
    }

    public void setReply_info(ReplyInfo reply_info) {
        this.reply_info = reply_info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTop_pid() {
        return top_pid;
    }

    public void setTop_pid(String top_pid) {
        this.top_pid = top_pid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getReply_num() {
        return reply_num;
    }

    public void setReply_num(String reply_num) {
        this.reply_num = reply_num;
    }

    public ToUserInfo getTo_user_info() {
        return to_user_info;
    }

    public void setTo_user_info(ToUserInfo to_user_info) {
        this.to_user_info = to_user_info;
    }

    public ToUserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(ToUserInfo user_info) {
        this.user_info = user_info;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getParise_num() {
        return parise_num;
    }

    public void setParise_num(String parise_num) {
        this.parise_num = parise_num;
    }

    public String getChildren_num() {
        return children_num;
    }

    public void setChildren_num(String children_num) {
        this.children_num = children_num;
    }

    public ArrayList<CommentDetailReplyModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<CommentDetailReplyModel> children) {
        this.children = children;
    }

    public String getUser_parised() {
        return user_parised;
    }

    public void setUser_parised(String user_parised) {
        this.user_parised = user_parised;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
