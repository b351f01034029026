/*
 * Holds the signed-in user's profile: id, token, nickname, avatar, contact details, gender,
 * birthday, linker and a nested UserSettingModel. Because the class is Serializable, it can be
 * written out whole, and every field goes with it.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 登录返回的用户信息，缓存在 SharedPreferences 中（UserInfoUtils）
 */
public class LoginModel implements Serializable {
    private String id;
    /**
     * The token travels inside the serialized form along with everything else, since no field is
     * transient.
     */
    private String token;
    private String nickname;
    private String avatar;
    private String phone;
    private String phone_code;
    private String email;
    /**
     * "1" 男，"2" 女
     */
    private String gender;
    private String birthday;
    private String linker;
    /**
     * Java serialization of a LoginModel also serializes this object, so UserSettingModel must
     * itself be Serializable whenever setting is non-null, or NotSerializableException is thrown.
     */
    private UserSettingModel setting;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getGender() {
        return gender;
    }

    /**
     * Only "1" and "2" have meanings; null or any other value matches neither, so display code
     * needs a fallback.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLinker() {
        return linker;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }

    public UserSettingModel getSetting() {
        return setting;
    }

    public void setSetting(UserSettingModel setting) {
        this.setting = setting;
    }
}
