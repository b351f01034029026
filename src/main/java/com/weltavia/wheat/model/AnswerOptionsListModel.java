/*
 * Holds one answer option's id and shown text; the question models decide which option is correct,
 * by text or by id.
 */
package com.weltavia.wheat.model;

/**
 * 答题选项: 一行 A-D
 */
public class AnswerOptionsListModel {
    /**
     * 选项 id; 答题时作为 option_id 提交
     */
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
