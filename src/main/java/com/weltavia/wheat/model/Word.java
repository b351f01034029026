/*
 * Bean for one word entry holding word_id and word as strings; accessor names keep the snake_case
 * field names, and unset fields are null.
 */
package com.weltavia.wheat.model;

/**
 * 错题本 / 生词本里的一个单词
 */
public class Word {
    private String word_id;
    private String word;

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
