/*
 * Extends AnswerQuestionInfoModel with first_question and last_question String flags; it exposes
 * getters only, so outside code cannot set them.
 */
package com.weltavia.wheat.model;

/**
 * 错题本的题目：答题页的题目加上是否第一题、最后一题
 */
public class NoteBookQuestionInfo extends AnswerQuestionInfoModel {
    /**
     * "true" / "false"
     */
    private String first_question;
    /**
     * "true" / "false"
     */
    private String last_question;

    public String getFirst_question() {
        return first_question;
    }

    public String getLast_question() {
        return last_question;
    }
}
