/*
 * Data holder pairing scalar strings (max level, user id, today's rice, server time, sign result)
 * with a progress model and a question model. It uses the same two nested types as
 * AnswerNewInterfaceModel, so code that handles those parts can serve both. There is no logic
 * beyond field access.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

public class AnswerDefaultNewInterfaceModel {
    private String max_level;
    private String user_id;
    private String today_rice;
    private String server_time;
    /**
     * Starts as an empty string rather than null, so isSign_result returns non-null unless a
     * caller passes null to the setter.
     */
    private String sign_result = "";

    @InstanceModel
    private AnswerProgressNewInterfaceModel progress;
    @InstanceModel
    private AnswerQuestionInfoNewInterfaceModel question;

    public String getMax_level() {
        return max_level;
    }

    public void setMax_level(String max_level) {
        this.max_level = max_level;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToday_rice() {
        return today_rice;
    }

    public void setToday_rice(String today_rice) {
        this.today_rice = today_rice;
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

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    /**
     * Returns the stored String as is; the is prefix does not turn it into a boolean.
     */
    public String isSign_result() {
        return sign_result;
    }

    public void setSign_result(String sign_result) {
        this.sign_result = sign_result;
    }
}
