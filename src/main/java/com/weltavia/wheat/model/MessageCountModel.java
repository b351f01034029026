/*
 * Holds three int counters with getters and setters; a new instance reports 0 for each until it is
 * set.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * Serializable with only primitive fields, so default serialization covers every value.
 */
public class MessageCountModel implements Serializable{
    private int total;
    private int comment;
    private int parise;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getParise() {
        return parise;
    }

    public void setParise(int parise) {
        this.parise = parise;
    }
}
