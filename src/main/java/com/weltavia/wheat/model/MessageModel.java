/*
 * Holds one message: who sent it (an id, a name and a ToUserInfo), when it changed, its text, and
 * an Info carrying the comment id and comment text it belongs to.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

/**
 * 一条消息 (回复或点赞)
 */
public class MessageModel {
    /**
     * from_user_id and from are separate raw fields; nothing here keeps them consistent with
     * from_user_info.
     */
    private String from_user_id;
    /**
     * 发消息的用户名
     */
    private String from;
    @InstanceModel
    private ToUserInfo from_user_info;
    /**
     * 更新时间, 毫秒
     */
    private String updated;
    private String content;
    /**
     * 消息所属的评论
     */
    @InstanceModel
    private Info info;

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ToUserInfo getFrom_user_info() {
        return from_user_info;
    }

    public void setFrom_user_info(ToUserInfo from_user_info) {
        this.from_user_info = from_user_info;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * Milliseconds, unlike CommentDetailModel.created, which is seconds; "1500000000000" can go
     * straight to new Date(long) after Long.parseLong.
     */
    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * 消息所属的评论: 评论 id 和评论内容
     */
    public static class Info {
        /**
         * Both Info fields are Strings and null until set; a message without an info object leaves
         * getInfo() null, so check it before reading these.
         */
        private String comment_id;
        private String comment_content;

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }
    }
}
