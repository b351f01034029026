/*
 * Holds one comment-wall entry with user_id, text, status, creation time, like count and like
 * flag, and a nested ToUserInfo.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

/**
 * 评论墙的一条评论
 */
public class CommentDetailModel {
    private String id;
    private String user_id;
    private String content;
    private String status;
    /**
     * 创建时间, 秒
     */
    private String created;
    /**
     * 点赞数, String 保存, 计算前先转换
     */
    private String parise_num;
    /**
     * "1" 当前用户已点赞
     */
    private String user_parised;
    @InstanceModel
    private ToUserInfo user_info;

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

    /**
     * Seconds, unlike MessageModel.updated and MyCommentInfo.created, which are milliseconds;
     * "1500000000" must be multiplied by 1000 before use as epoch millis.
     */
    public void setCreated(String created) {
        this.created = created;
    }

    public String getParise_num() {
        return parise_num;
    }

    /**
     * Parse before arithmetic: Integer.parseInt("12") + 1 gives 13, while null or "" would throw
     * NumberFormatException.
     */
    public void setParise_num(String parise_num) {
        this.parise_num = parise_num;
    }

    public String getUser_parised() {
        return user_parised;
    }

    /**
     * Test with "1".equals(value) so a null flag does not throw and simply fails the check.
     */
    public void setUser_parised(String user_parised) {
        this.user_parised = user_parised;
    }

    public ToUserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(ToUserInfo user_info) {
        this.user_info = user_info;
    }
}
