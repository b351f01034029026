/*
 * Carries a third-party user's profile as five strings, each with a plain getter and setter;
 * nothing is checked or converted, so a field stays null until its setter is called.
 */
package com.weltavia.wheat.ShareSdk;

/**
 * Describe: 第三方平台授权后得到的用户资料，注册时交给 {@link OnLoginListener#onRegister(UserInfo)}
 */
public class UserInfo {
    /** 第三方平台名称，如 QQ、Wechat、SinaWeibo */
    private String platform;
    /** 第三方平台的用户id（open_id） */
    private String userId;
    /** 昵称 */
    private String userName;
    /** 头像地址 */
    private String userIcon;
    /** 性别，平台返回的原值 */
    private String userGender;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Any value, null or empty included, is stored exactly as given.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    /**
     * Stored without any mapping, so getUserGender returns exactly what was set here.
     */
    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }
}
