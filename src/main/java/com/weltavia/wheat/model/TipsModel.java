/*
 * Holds two lists of TipsInfo plus three strings, exposed as public fields and through getters and
 * setters that read or replace them directly.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because this is Serializable, each TipsInfo in the lists must be serializable too for Java
 * serialization of an instance to succeed.
 */
public class TipsModel implements Serializable {

    /**
     * Both lists are null until set, and nothing here falls back from one list to the other when
     * one of them is empty.
     */
    public ArrayList<TipsInfo> zh_cn;
    public ArrayList<TipsInfo> en_us;
    public String server_time;
    public String right_icon;
    public String speaker_icon;

    public ArrayList<TipsInfo> getZh_cn() {
        return zh_cn;
    }

    public void setZh_cn(ArrayList<TipsInfo> zh_cn) {
        this.zh_cn = zh_cn;
    }

    public ArrayList<TipsInfo> getEn_us() {
        return en_us;
    }

    public void setEn_us(ArrayList<TipsInfo> en_us) {
        this.en_us = en_us;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getRight_icon() {
        return right_icon;
    }

    public void setRight_icon(String right_icon) {
        this.right_icon = right_icon;
    }

    public String getSpeaker_icon() {
        return speaker_icon;
    }

    public void setSpeaker_icon(String speaker_icon) {
        this.speaker_icon = speaker_icon;
    }
}
