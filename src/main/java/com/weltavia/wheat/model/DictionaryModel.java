/*
 * Holds two lists of DictionaryItemModel and a server time string, exposed as public fields and
 * through accessors that read or replace the references.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because this is Serializable, every DictionaryItemModel in the lists must also be serializable
 * for Java serialization of an instance to succeed.
 */
public class DictionaryModel implements Serializable {

    public ArrayList<DictionaryItemModel> zh_cn;
    public ArrayList<DictionaryItemModel> en_us;
    public String server_time;

    public ArrayList<DictionaryItemModel> getZh_cn() {
        return zh_cn;
    }

    public void setZh_cn(ArrayList<DictionaryItemModel> zh_cn) {
        this.zh_cn = zh_cn;
    }

    public ArrayList<DictionaryItemModel> getEn_us() {
        return en_us;
    }

    public void setEn_us(ArrayList<DictionaryItemModel> en_us) {
        this.en_us = en_us;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }
}
