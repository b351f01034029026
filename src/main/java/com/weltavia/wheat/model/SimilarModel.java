/*
 * Holds two string lists, important and others. The getters return the stored list objects
 * themselves, so changes made through a getter reach this model, and unset lists stay null.
 */
package com.weltavia.wheat.model;

import java.util.List;

/**
 * 近义词 / 反义词
 */
public class SimilarModel {
    private List<String> important;
    private List<String> others;

    public List<String> getImportant() {
        return important;
    }

    public void setImportant(List<String> important) {
        this.important = important;
    }

    public List<String> getOthers() {
        return others;
    }

    public void setOthers(List<String> others) {
        this.others = others;
    }
}
