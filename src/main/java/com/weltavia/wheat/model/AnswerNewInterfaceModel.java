/*
 * Data holder for one answer outcome: strings for correctness, today's rice, the answer, the word,
 * server time and two scholarship values, plus progress and question models. The nested types
 * match AnswerDefaultNewInterfaceModel's, so a caller can read either object's progress and
 * question the same way. Every accessor reads or writes one field with no checks.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

public class AnswerNewInterfaceModel {
    /**
     * Kept as text, so callers compare its string value; nothing here trims it or normalizes its
     * case.
     */
    private String is_correct;
    private String today_rice;
    private String answer;
    private String word;
    private String server_time;
    /**
     * scholarship and scholarship_text are set independently, and nothing here keeps them
     * consistent with each other.
     */
    private String scholarship;
    private String scholarship_text;

    @InstanceModel
    private AnswerProgressNewInterfaceModel progress;

    @InstanceModel
    private AnswerQuestionInfoNewInterfaceModel question;

    public String getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(String is_correct) {
        this.is_correct = is_correct;
    }

    public String getToday_rice() {
        return today_rice;
    }

    public void setToday_rice(String today_rice) {
        this.today_rice = today_rice;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public AnswerProgressNewInterfaceModel getProgress() {
        return progress;
    }

    public void setProgress(AnswerProgressNewInterfaceModel progress) {
        this.progress = progress;
    }

    public AnswerQuestionInfoNewInterfaceModel getQuestion() {
        return question;
    }

    public void setQuestion(AnswerQuestionInfoNewInterfaceModel question) {
        this.question = question;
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
}
