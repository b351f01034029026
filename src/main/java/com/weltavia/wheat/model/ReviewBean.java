/*
 * Holds a List of Word entries plus a String total count, both null until set.
 */
package com.weltavia.wheat.model;

import java.util.List;

/**
 * 生词本列表
 */
public class ReviewBean {
    private List<Word> list;
    private String total;

    public List<Word> getList() {
        return list;
    }

    public void setList(List<Word> list) {
        this.list = list;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
