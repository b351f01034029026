/*
 * Holds one paraphrase entry: a part of speech and the meaning text for it.
 */
package com.weltavia.wheat.model;

/**
 * 释义
 */
public class DictionaryParaphraseListModel {
    /**
     * 词性
     */
    private String part_of_speech;
    /**
     * Plain text for this part of speech; null until set.
     */
    private String content;

    public String getPart_of_speech() {
        return part_of_speech;
    }

    public void setPart_of_speech(String part_of_speech) {
        this.part_of_speech = part_of_speech;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
