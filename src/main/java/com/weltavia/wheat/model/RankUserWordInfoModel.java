/*
 * Holds eleven String values, each behind a plain getter and setter with no validation or
 * conversion.
 */
package com.weltavia.wheat.model;

/**
 * Unlike RankCountModel, this class does not implement Serializable, so Java serialization cannot
 * write it as it stands.
 */
public class RankUserWordInfoModel {

    /**
     * Rice totals, ranks and timestamps are Strings here, so sorting them as text puts "10" before
     * "9"; parse them to numbers before comparing.
     */
    private String user_id;
    private String rice;
    private String today_rice;
    private String month_rice;
    private String rice_updated;
    private String title_id;
    private String title;
    private String last_cat_id;
    private String created;
    /**
     * month_rank and all_rank are stored separately; setting one never updates the other.
     */
    private String month_rank;
    private String all_rank;

    /**
     * Each getter returns null for any field whose setter was never called.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRice() {
        return rice;
    }

    public void setRice(String rice) {
        this.rice = rice;
    }

    public String getToday_rice() {
        return today_rice;
    }

    public void setToday_rice(String today_rice) {
        this.today_rice = today_rice;
    }

    public String getMonth_rice() {
        return month_rice;
    }

    public void setMonth_rice(String month_rice) {
        this.month_rice = month_rice;
    }

    public String getRice_updated() {
        return rice_updated;
    }

    public void setRice_updated(String rice_updated) {
        this.rice_updated = rice_updated;
    }

    public String getTitle_id() {
        return title_id;
    }

    public void setTitle_id(String title_id) {
        this.title_id = title_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLast_cat_id() {
        return last_cat_id;
    }

    public void setLast_cat_id(String last_cat_id) {
        this.last_cat_id = last_cat_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMonth_rank() {
        return month_rank;
    }

    public void setMonth_rank(String month_rank) {
        this.month_rank = month_rank;
    }

    public String getAll_rank() {
        return all_rank;
    }

    public void setAll_rank(String all_rank) {
        this.all_rank = all_rank;
    }
}
