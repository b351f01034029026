/*
 * Bean for the nickname and avatar of a user inside a comment, both plain strings that stay null
 * until set.
 */
package com.weltavia.wheat.model;

/**
 * 评论里的用户信息
 */
public class ToUserInfo {
    private String nickname;
    private String avatar;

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
}
