/*
 * Holds one user's row in a ranking: id, nickname, avatar, total, best_level and score, all
 * Strings.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 排行榜中的一个用户
 */
public class RankListModel implements Serializable {
    /**
     * Serializable together with Rank, which holds a list of these; every field is a String, so
     * serialization needs nothing more.
     */
    private String user_id;
    private String nickname;
    private String avatar;
    /**
     * total, best_level and score are Strings, so sorting by them as text misorders values: "9"
     * comes after "10".
     */
    private String total;
    private String best_level;
    private String score;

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

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getBest_level() {
        return best_level;
    }

    public void setBest_level(String best_level) {
        this.best_level = best_level;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
