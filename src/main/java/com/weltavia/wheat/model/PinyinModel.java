/*
 * Holds one pinyin spelling with an mp3 audio address, both Strings that stay null until set.
 */
package com.weltavia.wheat.model;

/**
 * 拼音及读音
 */
public class PinyinModel {
    private String pinyin;
    private String mp3;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }
}
