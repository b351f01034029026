package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 错题本的题目
 */
public class NoteBookQuestionInfo {
    private String word_id;
    private String word;
    private String mp3;
    private String answer;
    /**
     * "true" / "false"
     */
    private String first_question;
    /**
     * "true" / "false"
     */
    private String last_question;
    private ArrayList<AnswerOptionsListModel> option_list;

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

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getFirst_question() {
        return first_question;
    }

    public void setFirst_question(String first_question) {
        this.first_question = first_question;
    }

    public String getLast_question() {
        return last_question;
    }

    public void setLast_question(String last_question) {
        this.last_question = last_question;
    }

    public ArrayList<AnswerOptionsListModel> getOption_list() {
        return option_list;
    }

    public void setOption_list(ArrayList<AnswerOptionsListModel> option_list) {
        this.option_list = option_list;
    }
}
