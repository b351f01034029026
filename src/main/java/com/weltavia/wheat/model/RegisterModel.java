/*
 * Carries the id and message from a registration reply, both Strings that stay null until set.
 */
package com.weltavia.wheat.model;

/**
 * 注册结果
 */
public class RegisterModel {
    private String id;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
