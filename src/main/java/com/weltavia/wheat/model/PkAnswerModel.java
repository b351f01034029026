/*
 * Carries the String results of one answer plus two nested objects, a PkQuestionInfoModel and a
 * PkAnswerProgressModel, each behind a plain getter and setter that returns or replaces the
 * reference.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

public class PkAnswerModel {

    /**
     * These fields are package-private, so code outside this package reaches them only through the
     * accessors; is_correct is a String, so callers compare its text rather than test a boolean.
     */
    String is_correct;
    String rice;
    String word;
    String answer_content;
    String scholarship;
    String scholarship_text;
    /**
     * Both nested objects carry the InstanceModel annotation, unlike the String fields above.
     */
    @InstanceModel
    PkQuestionInfoModel new_question_info;
    @InstanceModel
    PkAnswerProgressModel progress;

    /**
     * The progress accessors come first but behave like the rest: they hand back or overwrite the
     * stored reference as is.
     */
    public PkAnswerProgressModel getProgress() {
        return progress;
    }

    public void setProgress(PkAnswerProgressModel progress) {
        this.progress = progress;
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

    public PkQuestionInfoModel getNew_question_info() {
        return new_question_info;
    }

    public void setNew_question_info(PkQuestionInfoModel new_question_info) {
        this.new_question_info = new_question_info;
    }
}
