/*
 * One comment record with its author, a nested reply model, hot replies and praise data. It has
 * the same fields, types and annotations as CommentDetailItemModel. Every accessor reads or writes
 * a single field with no checks, and unset fields stay null.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

import java.util.ArrayList;

public class CommentReplyItemModel {
    private String rice;
    private String event_text;
    /**
     * Package-private, unlike rice and event_text, so same-package code can change these without
     * going through the setters.
     */
    String user_id;
    String content;
    String status;
    String created;
    /**
     * Public as well as having accessors, so direct assignment also updates what getUser_info
     * returns.
     */
    @InstanceModel
    public ToUserInfo user_info;
    /**
     * Holds one CommentReplyModel rather than a list; the list-shaped replies live in
     * hot_reply_list.
     */
    @InstanceModel
    CommentReplyModel children;
    /**
     * Items are CommentDetailReplyModel, whose own children lists can nest replies to any depth.
     */
    private ArrayList<CommentDetailReplyModel> hot_reply_list;
    private ArrayList<PariseUsersModel> parise_user_list;
    /**
     * Praise count kept as text and set separately from parise_user_list, so the two can disagree.
     */
    String parise_num;
    /**
     * Stored as a string, so a caller checks its text to tell whether the current user has praised
     * the comment.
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
