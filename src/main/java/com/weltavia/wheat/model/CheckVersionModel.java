/*
 * Four strings from an update check: update content, app version, an update flag and an update
 * URL, exposed through plain accessors.
 */
package com.weltavia.wheat.model;

public class CheckVersionModel {
    private String update_content;
    /**
     * Compare versions by their parsed numeric parts, because as text "1.10" sorts before "1.9".
     */
    private String app_version;
    /**
     * The flag is text, so callers decide which string value means an update is needed.
     */
    private String need_update;
    private String update_url;

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getNeed_update() {
        return need_update;
    }

    public void setNeed_update(String need_update) {
        this.need_update = need_update;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }
}
