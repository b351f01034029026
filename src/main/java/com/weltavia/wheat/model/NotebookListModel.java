/*
 * Holds one page of notebook words with the same total, event_text and rice trio as CommentModel,
 * all as Strings.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 错题本列表
 */
public class NotebookListModel {
    /**
     * Elements are Word objects; the list is null until set, so check it before counting or
     * looping.
     */
    private ArrayList<Word> list;
    private String total;
    private String event_text;
    private String rice;

    public ArrayList<Word> getList() {
        return list;
    }

    public void setList(ArrayList<Word> list) {
        this.list = list;
    }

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
}
