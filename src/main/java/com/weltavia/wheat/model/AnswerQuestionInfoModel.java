/*
 * Holds one question for the older interface and the notebook's next-question call: the word, its
 * id, an audio reference, the options and the correct answer's text.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 题目信息 (旧接口 / 错题本的下一题)
 */
public class AnswerQuestionInfoModel {
    private String word_id;
    private String word;
    private String mp3;
    /**
     * 正确答案的内容; 选项中 content 与它相同的那一项是正确的
     */
    private String answer;
    /**
     * Here correctness is matched by option text, whereas the new-interface model matches an
     * option's id against the word id.
     */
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

    public ArrayList<AnswerOptionsListModel> getOption_list() {
        return option_list;
    }

    public void setOption_list(ArrayList<AnswerOptionsListModel> option_list) {
        this.option_list = option_list;
    }
}
