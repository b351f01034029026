/*
 * Holds one comment by the current user: id, parent id, text, creation time and source type.
 */
package com.weltavia.wheat.model;

/**
 * 我的评论
 */
public class MyCommentInfo {
    private String id;
    /**
     * "0" 表示这是一级评论
     */
    private String pid;
    private String content;
    /**
     * 创建时间, 毫秒
     */
    private String created;
    /**
     * "1" 单词评论, "2" 歌曲评论
     */
    private String from;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Compare with "0".equals(pid) to spot a top-level comment; null is not "0", so a missing pid
     * reads as not top-level.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Milliseconds, while CommentDetailModel.created is seconds; keep the units apart when mixing
     * both.
     */
    public void setCreated(String created) {
        this.created = created;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
