/*
 * Answer-outcome holder built on the older nested types. user_word_progress is an
 * AnswerProgressModel, user_word_info an AnswerUserWordModel and new_question_info an
 * AnswerQuestionInfoModel. These are the same types AnswerDefaultModel uses, but under partly
 * different field names. Eight scalar strings carry the word, correctness, rice, answer content,
 * scholarship values, a last-question marker and event text.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

public class AnswerNewModel {
    private String word;
    private String is_correct;
    private String rice;
    private String answer_content;
    private String scholarship;
    private String scholarship_text;
    /**
     * A String like the rest; this class gives it no meaning, so callers must match whatever text
     * the producer writes.
     */
    private String last_question;
    private String event_text;


    /**
     * Same type as AnswerDefaultModel's progress field but a different name, so copying between
     * the two classes needs an explicit mapping.
     */
    @InstanceModel
    private AnswerProgressModel user_word_progress;
    @InstanceModel
    private AnswerUserWordModel user_word_info;
    /**
     * Named new_question_info here but question_info in AnswerDefaultModel, even though both hold
     * AnswerQuestionInfoModel.
     */
    @InstanceModel
    private AnswerQuestionInfoModel new_question_info;

    /**
     * Accessor order does not follow field order; each pair reads or writes one field and returns
     * null if it was never set.
     */
    public String getScholarship() {
        return scholarship;
    }

    public void setScholarship(String scholarship) {
        this.scholarship = scholarship;
    }

    public String getScholarship_text() {
        return scholarship_text;
    }

    public void setScholarship_text(String scholarship_text) {
        this.scholarship_text = scholarship_text;
    }

    public String getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(String is_correct) {
        this.is_correct = is_correct;
    }

    public String getRice() {
        return rice;
    }

    public void setRice(String rice) {
        this.rice = rice;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAnswer_content() {
        return answer_content;
    }

    public void setAnswer_content(String answer_content) {
        this.answer_content = answer_content;
    }

    public AnswerProgressModel getUser_word_progress() {
        return user_word_progress;
    }

    public void setUser_word_progress(AnswerProgressModel user_word_progress) {
        this.user_word_progress = user_word_progress;
    }

    public AnswerUserWordModel getUser_word_info() {
        return user_word_info;
    }

    public void setUser_word_info(AnswerUserWordModel user_word_info) {
        this.user_word_info = user_word_info;
    }

    public AnswerQuestionInfoModel getNew_question_info() {
        return new_question_info;
    }

    public void setNew_question_info(AnswerQuestionInfoModel new_question_info) {
        this.new_question_info = new_question_info;
    }

    public String getLast_question() {
        return last_question;
    }

    public void setLast_question(String last_question) {
        this.last_question = last_question;
    }

    public String getEvent_text() {
        return event_text;
    }

    public void setEvent_text(String event_text) {
        this.event_text = event_text;
    }
}
