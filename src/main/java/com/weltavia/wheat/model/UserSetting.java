/*
 * Holds six setting values as Strings, each behind a plain getter and setter; because every field
 * is a String, default Java serialization covers them all.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

public class UserSetting implements Serializable {

    /**
     * auto_remove_wrong_question and the user_show fields are Strings, not booleans, so callers
     * must compare their text; an unset value reads as null, which is neither true nor false.
     */
    private String auto_remove_wrong_question;
    private String speech_accent;
    private String user_last_tips_key;
    private String user_show_tips_bar;
    private String user_show_category_name;
    private String user_show_today_rice;

    /**
     * The accessors do no parsing and supply no defaults, so whatever string is stored comes back
     * unchanged.
     */
    public String getAuto_remove_wrong_question() {
        return auto_remove_wrong_question;
    }

    public void setAuto_remove_wrong_question(String auto_remove_wrong_question) {
        this.auto_remove_wrong_question = auto_remove_wrong_question;
    }

    public String getSpeech_accent() {
        return speech_accent;
    }

    public void setSpeech_accent(String speech_accent) {
        this.speech_accent = speech_accent;
    }

    public String getUser_last_tips_key() {
        return user_last_tips_key;
    }

    public void setUser_last_tips_key(String user_last_tips_key) {
        this.user_last_tips_key = user_last_tips_key;
    }

    public String getUser_show_tips_bar() {
        return user_show_tips_bar;
    }

    public void setUser_show_tips_bar(String user_show_tips_bar) {
        this.user_show_tips_bar = user_show_tips_bar;
    }

    public String getUser_show_category_name() {
        return user_show_category_name;
    }

    public void setUser_show_category_name(String user_show_category_name) {
        this.user_show_category_name = user_show_category_name;
    }

    public String getUser_show_today_rice() {
        return user_show_today_rice;
    }

    public void setUser_show_today_rice(String user_show_today_rice) {
        this.user_show_today_rice = user_show_today_rice;
    }
}
