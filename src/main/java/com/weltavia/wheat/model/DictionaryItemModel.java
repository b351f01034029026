package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 词典: 名称, 图标地址, 查词地址 (地址中的 "keyword" 会换成要查的词)
 * Serializable, 因为它会放进 Intent/Bundle 里传给 DictionaryActivity
 */
public class DictionaryItemModel implements Serializable {

    /**
     * Public fields can be written directly, bypassing the setters; no serialVersionUID is
     * declared, so the JVM derives one from the class shape, and adding or removing fields changes
     * it.
     */
    public String name;
    public String icon;
    public String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
