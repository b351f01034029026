/*
 * Holds the server's answer to an update check: how urgent the update is, where to download it,
 * the change lines to show and whether an activity reward applies.
 */
package com.weltavia.wheat.model;

import java.util.List;

/**
 * 检查版本更新的返回结果
 */
public class CheckVersionModelNew {
    /**
     * "" 不需要更新, "optional" 可选更新, "must" 强制更新
     */
    private String method;
    /**
     * 新版本安装包地址
     */
    private String url;
    /**
     * 更新内容, 每项一行
     */
    private List<String> content;
    /**
     * 是否有活动, 决定是否提示奖励
     */
    private boolean is_activity;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    /**
     * A primitive, so a response that leaves it out reads as false.
     */
    public boolean getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(boolean is_activity) {
        this.is_activity = is_activity;
    }
}
