/*
 * One curve point with date and vocabulary as strings; the setters check neither the yyyyMMdd
 * format nor that vocabulary is numeric, so readers must parse both.
 */
package com.weltavia.wheat.model;

/**
 * 词汇量曲线上的一点
 */
public class VocabularyCurveDataModel {
    /**
     * 日期, yyyyMMdd
     */
    private String date;
    /**
     * 当天的词汇量
     */
    private String vocabulary;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVocabulary() {
        return vocabulary;
    }

    public void setVocabulary(String vocabulary) {
        this.vocabulary = vocabulary;
    }
}
