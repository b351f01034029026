/*
 * One comment with its author, a single nested reply model, hot replies, the users who praised it
 * and praise state. The fields, types and annotations match CommentReplyItemModel exactly, so data
 * can be moved between the two field by field. There is no logic; accessors only read and write
 * fields.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

import java.util.ArrayList;

public class CommentDetailItemModel {
    private String rice;
    private String event_text;
    /**
     * These four are package-private, unlike rice and event_text, so classes in this package can
     * read or write them without the accessors.
     */
    String user_id;
    String content;
    String status;
    String created;
    /**
     * Public and also reachable through accessors, so it can change without setUser_info being
     * called.
     */
    @InstanceModel
    public ToUserInfo user_info;
    /**
     * A single CommentReplyModel, not a list, while hot_reply_list holds CommentDetailReplyModel
     * items that can nest further.
     */
    @InstanceModel
    CommentReplyModel children;
    private ArrayList<CommentDetailReplyModel> hot_reply_list;
    private ArrayList<PariseUsersModel> parise_user_list;
    /**
     * A count stored as text, separate from parise_user_list; nothing here keeps it equal to that
     * list's size.
     */
    String parise_num;
    /**
     * Text rather than a boolean, so callers test its string value.
     */
    String user_parised;

    public String getRice() {
        return rice;
    }

    public void setRice(String rice) {
        this.rice = rice;
    }

    public String getEvent_text() {
        return event_text;
    }

    public void setEvent_text(String event_text) {
        this.event_text = event_text;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public ToUserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(ToUserInfo user_info) {
        this.user_info = user_info;
    }

    public CommentReplyModel getChildren() {
        return children;
    }

    public void setChildren(CommentReplyModel children) {
        this.children = children;
    }

    public ArrayList<CommentDetailReplyModel> getHot_reply_list() {
        return hot_reply_list;
    }

    public void setHot_reply_list(ArrayList<CommentDetailReplyModel> hot_reply_list) {
        this.hot_reply_list = hot_reply_list;
    }

    public ArrayList<PariseUsersModel> getParise_user_list() {
        return parise_user_list;
    }

    public void setParise_user_list(ArrayList<PariseUsersModel> parise_user_list) {
        this.parise_user_list = parise_user_list;
    }

    public String getParise_num() {
        return parise_num;
    }

    public void setParise_num(String parise_num) {
        this.parise_num = parise_num;
    }

    public String getUser_parised() {
        return user_parised;
    }

    public void setUser_parised(String user_parised) {
        this.user_parised = user_parised;
    }
}
