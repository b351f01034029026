/*
 * Holds one page of comments together with a total count, event_text and rice, all kept as raw
 * Strings.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class CommentModel {
    private String total;
    private String event_text;
    private String rice;
    /**
     * Null until set; each element is a CommentDetailModel, so per-comment like data lives there,
     * not here.
     */
    private ArrayList<CommentDetailModel> list;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getEvent_text() {
        return event_text;
    }

    public void setEvent_text(String event_text) {
        this.event_text = event_text;
    }

    public String getRice() {
        return rice;
    }

    public void setRice(String rice) {
        this.rice = rice;
    }

    public ArrayList<CommentDetailModel> getList() {
        return list;
    }

    public void setList(ArrayList<CommentDetailModel> list) {
        this.list = list;
    }
}
