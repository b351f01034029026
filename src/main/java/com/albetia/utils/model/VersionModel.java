/*
 * Holds new-version data as four strings with plain getters and setters: update method, package
 * address, update text and version number.
 */
package com.albetia.utils.model;

/**
 * 新版本信息: 更新方式, 安装包地址, 更新内容, 版本号
 */
public class VersionModel {
    /**
     * "" 不需要更新, "optional" 可选更新, "must" 强制更新
     */
    private String method;
    /**
     * 安装包下载地址
     */
    private String address;
    /**
     * Update description text, stored as given.
     */
    private String updateContent;
    /**
     * Kept as a string; nothing here parses or compares it.
     */
    private String editionNum;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getEditionNum() {
        return editionNum;
    }

    public void setEditionNum(String editionNum) {
        this.editionNum = editionNum;
    }
}
