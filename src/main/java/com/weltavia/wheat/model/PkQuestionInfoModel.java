/*
 * Holds one question for a Pk round: id, word, answer options, an mp3 address and answer_content.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * PK 题目
 */
public class PkQuestionInfoModel {
    private String id;
    private String word;
    /**
     * Null until set; each option is an AnswerOptionsListModel, and nothing here limits how many
     * there are.
     */
    private ArrayList<AnswerOptionsListModel> options;
    private String mp3;
    /**
     * Kept apart from options as plain text; nothing in this class checks that it matches one of
     * them.
     */
    private String answer_content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public ArrayList<AnswerOptionsListModel> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<AnswerOptionsListModel> options) {
        this.options = options;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getAnswer_content() {
        return answer_content;
    }

    public void setAnswer_content(String answer_content) {
        this.answer_content = answer_content;
    }
}
