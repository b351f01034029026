/*
 * Carries fourteen String values and one int value as a mutable bean. Each value is read and
 * written through its own getter and setter pair, with no checks or conversion. Nothing here links
 * fields to each other, so callers must keep related values consistent themselves, such as a word
 * id and its answer or option ids.
 */
package com.weltavia.wheat.model;

public class DBWordModel {

    /**
     * Values that look numeric, such as ids and levels, are kept as Strings, so callers compare or
     * parse them themselves; a field never set reads as null.
     */
    private String myanswerid;
    private String rightanswerid;
    private String user_id;
    private String today_rice;
    private String cat_id;
    private String cat_name;
    private String word_id;
    private String word;
    private String last_word_id;
    private String mp3;
    private String options_id;
    private String options_content;
    private String best_level;
    private String level;
    /**
     * This is the only int field, so an instance that never had it set reports 0 rather than null.
     */
    private int has_song;

    /**
     * Getters return the stored reference directly, and setters overwrite it with whatever they
     * are given, null included.
     */
    public String getMyanswerid() {
        return myanswerid;
    }

    public void setMyanswerid(String myanswerid) {
        this.myanswerid = myanswerid;
    }

    public String getRightanswerid() {
        return rightanswerid;
    }

    public void setRightanswerid(String rightanswerid) {
        this.rightanswerid = rightanswerid;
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

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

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

    public String getLast_word_id() {
        return last_word_id;
    }

    public void setLast_word_id(String last_word_id) {
        this.last_word_id = last_word_id;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getOptions_id() {
        return options_id;
    }

    public void setOptions_id(String options_id) {
        this.options_id = options_id;
    }

    public String getOptions_content() {
        return options_content;
    }

    public void setOptions_content(String options_content) {
        this.options_content = options_content;
    }

    public String getBest_level() {
        return best_level;
    }

    public void setBest_level(String best_level) {
        this.best_level = best_level;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getHas_song() {
        return has_song;
    }

    public void setHas_song(int has_song) {
        this.has_song = has_song;
    }
}
