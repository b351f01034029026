/*
 * Plain data holder that groups four strings with four nested models: user info, user word info,
 * progress and question info. It has no logic, and each accessor reads or writes its own field
 * directly. Fields never set stay null. Accessor names keep the snake_case field names, as in
 * getUser_id.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

public class AnswerDefaultModel {
    private String rice;
    /**
     * A String, not a boolean, like every scalar here, so callers must test its text rather than a
     * true or false value.
     */
    private String isLogin;
    private String user_id;
    private String event_text;

    /**
     * Only the nested model fields carry the InstanceModel annotation; the four scalar strings do
     * not.
     */
    @InstanceModel
    private AnswerUserInfoModel user_info;
    @InstanceModel
    private AnswerUserWordModel user_word_info;
    @InstanceModel
    private AnswerProgressModel progress;
    @InstanceModel
    private AnswerQuestionInfoModel question_info;

    public String getRice() {
        return rice;
    }

    public void setRice(String rice) {
        this.rice = rice;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public AnswerUserInfoModel getUser_info() {
        return user_info;
    }

    public void setUser_info(AnswerUserInfoModel user_info) {
        this.user_info = user_info;
    }

    public AnswerUserWordModel getUser_word_info() {
        return user_word_info;
    }

    public void setUser_word_info(AnswerUserWordModel user_word_info) {
        this.user_word_info = user_word_info;
    }

    public AnswerProgressModel getProgress() {
        return progress;
    }

    public void setProgress(AnswerProgressModel progress) {
        this.progress = progress;
    }

    public AnswerQuestionInfoModel getQuestion_info() {
        return question_info;
    }

    public void setQuestion_info(AnswerQuestionInfoModel question_info) {
        this.question_info = question_info;
    }

    public String getEvent_text() {
        return event_text;
    }

    public void setEvent_text(String event_text) {
        this.event_text = event_text;
    }
}
