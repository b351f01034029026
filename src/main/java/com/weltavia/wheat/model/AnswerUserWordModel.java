/*
 * Holds a user's word statistics as strings: several rice totals, vocabulary, rank, title, last
 * category and timestamps. AnswerDefaultModel and AnswerNewModel both nest it as user_word_info.
 * Every accessor passes its field through unchanged, with no parsing or validation.
 */
package com.weltavia.wheat.model;

public class AnswerUserWordModel {
        /**
         * Numeric values arrive as strings, so adding two with + concatenates: "5" + "3" gives
         * "53", not 8. Parse each value before doing arithmetic.
         */
        private String rice;
        private String bag_rice;
        private String pice_rice;
        private String vocabulary;
        private String today_rice;
        /**
         * rank is text too: as strings, "12" orders before "3", so parse it before sorting users
         * by rank.
         */
        private String rank;
        private String user_id;
        /**
         * rice_updated and created are opaque strings; no date parsing happens in this class.
         */
        private String rice_updated;
        private String month_rice;
        private String title_id;
        private String title;
        private String last_cat_id;
        private String created;

        /**
         * Accessors are declared in a different order from the fields; each getter returns its
         * field or null if it was never set.
         */
        public String getVocabulary() {
        return vocabulary;
    }

        public void setVocabulary(String vocabulary) {
        this.vocabulary = vocabulary;
    }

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

        public String getRice_updated() {
        return rice_updated;
    }

        public void setRice_updated(String rice_updated) {
        this.rice_updated = rice_updated;
    }

        public String getMonth_rice() {
        return month_rice;
    }

        public void setMonth_rice(String month_rice) {
        this.month_rice = month_rice;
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

        public String getBag_rice() {
        return bag_rice;
    }

        public void setBag_rice(String bag_rice) {
        this.bag_rice = bag_rice;
    }

        public String getPice_rice() {
        return pice_rice;
    }

        public void setPice_rice(String pice_rice) {
        this.pice_rice = pice_rice;
    }

        public String getRank() {
        return rank;
    }

        public void setRank(String rank) {
        this.rank = rank;
    }
    }
