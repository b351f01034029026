/*
 * Three String fields, each null until set, so a payload carrying only message leaves code and
 * avatar null.
 */
package com.weltavia.wheat.model;

/**
 * 服务器错误信息（如 422 返回的 {"message":...}）；上传头像时返回的 avatar 也放在这里
 */
public class ErrorModel {
    /**
     * Kept as a String, so compare it with equals, not ==.
     */
    private String code;
    private String message;
    private String avatar;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
