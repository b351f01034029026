/*
 * Serializable bean for a tip's id, title and url.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 一条小贴士: 标题和网页地址. 标题里可能有 [:speaker:] 标记
 */
public class TipsInfo implements Serializable {

    /**
     * These fields are public as well as having accessors, so code may read or write them
     * directly; the setters add no checks either way.
     */
    public String id;
    public String title;
    public String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
