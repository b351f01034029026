/*
 * Wraps one page of MusicClassifyModel items together with the int values limit, totel and start,
 * each behind a plain getter and setter.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class MusicClassifyModels {
    private int limit;
    private int totel;
    private int start;
    /**
     * Stays null until setList is called, so callers iterating it should check for null first.
     */
    private List<MusicClassifyModel> list;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getTotel() {
        return totel;
    }

    public void setTotel(int totel) {
        this.totel = totel;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public List<MusicClassifyModel> getList() {
        return list;
    }

    public void setList(List<MusicClassifyModel> list) {
        this.list = list;
    }
}
