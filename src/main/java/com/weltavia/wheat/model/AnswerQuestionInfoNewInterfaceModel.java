/*
 * Holds one question for the newer interface: the word and its id, its audio, a song flag and the
 * options to choose from.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 题目信息 (新接口)
 */
public class AnswerQuestionInfoNewInterfaceModel {
    /**
     * 单词 id; 正确选项的 id 与它相同
     */
    private String id;
    private String word;
    private String mp3;
    /**
     * "1" 表示这个单词有歌曲
     */
    private String has_song;
    private ArrayList<AnswerOptionsListModel> options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    /**
     * Kept as the raw string, so callers compare it with "1" rather than test a boolean.
     */
    public String getHas_song() {
        return has_song;
    }

    public void setHas_song(String has_song) {
        this.has_song = has_song;
    }

    public ArrayList<AnswerOptionsListModel> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<AnswerOptionsListModel> options) {
        this.options = options;
    }
}
