/*
 * Holds one user who gave a like: user id, nickname and avatar, all Strings.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 点赞的用户
 */
public class PariseUsersModel implements Serializable {
    /**
     * All three fields are Strings, so the class serializes whole; with no serialVersionUID
     * declared, the JVM computes one from the class shape.
     */
    private String user_id;
    private String nickname;
    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
}
