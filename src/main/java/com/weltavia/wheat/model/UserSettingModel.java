/*
 * A Serializable holder for five user settings, each stored as a String with a plain getter and
 * setter. Values come back exactly as they were set, with no parsing or checking, and each is null
 * until set. The accessor names are the field names with the first letter capitalised, so
 * bean-style tools see properties named like the fields.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

public class UserSettingModel implements Serializable {
	private String auto_remove_wrong_question;
	private String speech_accent;
	private String user_show_category_name;
	private String user_show_today_rice;
	private String speech_auto_play;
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
	public String getSpeech_auto_play() {
		return speech_auto_play;
	}
	public void setSpeech_auto_play(String speech_auto_play) {
		this.speech_auto_play = speech_auto_play;
	}
}
