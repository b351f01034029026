/*
 * Holds seven String values with getter and setter pairs; yesterday_rice is declared last but its
 * accessors come first, and this order has no effect on behavior.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * Serializable with only String fields, so default Java serialization covers every value.
 */
public class RankCountModel implements Serializable {
    /**
     * Counts and percentages are all kept as Strings, so callers parse them before any arithmetic;
     * a null or non-numeric value makes that parsing fail in the caller, not here.
     */
    private String total_rice;
    private String total_rice_w;
    private String class_num;
    private String opened_class_num;
    private String class_now_rice_num;
    private String class_percent;
    private String yesterday_rice;

    public String getYesterday_rice() {
        return yesterday_rice;
    }

    public void setYesterday_rice(String yesterday_rice) {
        this.yesterday_rice = yesterday_rice;
    }

    public String getTotal_rice() {
        return total_rice;
    }

    public void setTotal_rice(String total_rice) {
        this.total_rice = total_rice;
    }

    public String getTotal_rice_w() {
        return total_rice_w;
    }

    public void setTotal_rice_w(String total_rice_w) {
        this.total_rice_w = total_rice_w;
    }

    public String getClass_num() {
        return class_num;
    }

    public void setClass_num(String class_num) {
        this.class_num = class_num;
    }

    public String getOpened_class_num() {
        return opened_class_num;
    }

    public void setOpened_class_num(String opened_class_num) {
        this.opened_class_num = opened_class_num;
    }

    public String getClass_now_rice_num() {
        return class_now_rice_num;
    }

    public void setClass_now_rice_num(String class_now_rice_num) {
        this.class_now_rice_num = class_now_rice_num;
    }

    public String getClass_percent() {
        return class_percent;
    }

    public void setClass_percent(String class_percent) {
        this.class_percent = class_percent;
    }
}
