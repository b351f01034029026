/*
 * Holds a rice string, a nested NoteBookQuestionInfo and three further strings, each read and
 * written through a getter and setter pair with no validation.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

/**
 * 请求选项和答案,默认页面
 */

public class NoteBookDefaultModel {
    private String rice;
    /**
     * This is the only field carrying the InstanceModel annotation, which sets it apart from the
     * plain String fields around it.
     */
    @InstanceModel
    private NoteBookQuestionInfo question_info;
    /**
     * The wrong-question count and the auto-remove flag are stored as Strings, so callers must
     * parse them before treating them as a number or a boolean.
     */
    private String user_wrong_question_num;
    private String is_auto_remove_wrong_question;
    private String event_text;

    public String getRice() {
        return rice;
    }

    public void setRice(String rice) {
        this.rice = rice;
    }

    public NoteBookQuestionInfo getQuestion_info() {
        return question_info;
    }

    public void setQuestion_info(NoteBookQuestionInfo question_info) {
        this.question_info = question_info;
    }

    public String getUser_wrong_question_num() {
        return user_wrong_question_num;
    }

    public void setUser_wrong_question_num(String user_wrong_question_num) {
        this.user_wrong_question_num = user_wrong_question_num;
    }

    public String getIs_auto_remove_wrong_question() {
        return is_auto_remove_wrong_question;
    }

    public void setIs_auto_remove_wrong_question(String is_auto_remove_wrong_question) {
        this.is_auto_remove_wrong_question = is_auto_remove_wrong_question;
    }

    public String getEvent_text() {
        return event_text;
    }

    public void setEvent_text(String event_text) {
        this.event_text = event_text;
    }
}
