/*
 * Holds the current user's own ranking: position, rice, best_level, score and score_id.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 当前用户的排名
 */
public class RankUser implements Serializable {
    /**
     * The only int field here and in RankListModel; it reads as 0 when absent, whereas the String
     * fields read as null.
     */
    private int rank;
    private String rice;
    private String best_level;
    private String score;
    private String score_id;

    public int getRank() {
        return rank;
    }

    /**
     * Through the Gson from MyGsonBuilder, a quoted "3" sets 3, and "" or null leaves 0.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRice() {
        return rice;
    }

    public void setRice(String rice) {
        this.rice = rice;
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

    public String getScore_id() {
        return score_id;
    }

    public void setScore_id(String score_id) {
        this.score_id = score_id;
    }
}
