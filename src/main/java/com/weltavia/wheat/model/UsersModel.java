/*
 * Bean for one user's account data; every field is a String with a plain getter and setter and no
 * validation. Snake_case fields keep that spelling in their accessors, such as getPhone_code and
 * setCreate_time, so renaming a field means renaming its accessor pair as well.
 */
package com.weltavia.wheat.model;

/**
 * 用户信息
 */
public class UsersModel {
    private String id;
    private String nickname;
    private String phone;
    private String phone_code;
    private String email;
    private String linker;
    private String avatar;
    /**
     * status is stored as text, not a number or enum, so callers must compare it as a string.
     */
    private String status;
    private String from;
    /**
     * create_time and update_time are kept as raw strings; code that orders or compares them must
     * parse them first.
     */
    private String create_time;
    private String update_time;
    /**
     * token lives in the same object as the profile fields, so anything holding or passing this
     * model also holds the token.
     */
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLinker() {
        return linker;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
