/*
 * Carries only the content text of the item being replied to.
 */
package com.weltavia.wheat.model;

/**
 * 被回复的内容
 */
public class ReplyInfo {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
