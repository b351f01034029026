/*
 * Carries a single url String and nothing else; it is null until set.
 */
package com.weltavia.wheat.model;

/**
 * 查词 404 时返回的词典地址
 */
public class DictionaryResearchModel {
    /**
     * 查不到时去打开的词典地址
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
