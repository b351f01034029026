/*
 * Carries one score as a String; parse it before comparing or adding.
 */
package com.weltavia.wheat.model;

/**
 * PK 答题后的分数
 */
public class PkAnswerProgressModel {
    private String score;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
