package com.weltavia.wheat.model;

/**
 * 答题进度 (旧接口), 字段与 AnswerProgressNewInterfaceModel 相同, 全部以 String 保存
 */
public class AnswerProgressModel {
    private String cat_id;
    private String cat_name;
    private String top_cat_id;
    private String level;
    private String best_level;
    private String lowest_level;
    private String highest_level;
    private String cat_message;
    private String vocabulary;

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getTop_cat_id() {
        return top_cat_id;
    }

    public void setTop_cat_id(String top_cat_id) {
        this.top_cat_id = top_cat_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getBest_level() {
        return best_level;
    }

    public void setBest_level(String best_level) {
        this.best_level = best_level;
    }

    public String getLowest_level() {
        return lowest_level;
    }

    public void setLowest_level(String lowest_level) {
        this.lowest_level = lowest_level;
    }

    public String getHighest_level() {
        return highest_level;
    }

    public void setHighest_level(String highest_level) {
        this.highest_level = highest_level;
    }

    public String getCat_message() {
        return cat_message;
    }

    public void setCat_message(String cat_message) {
        this.cat_message = cat_message;
    }

    public String getVocabulary() {
        return vocabulary;
    }

    public void setVocabulary(String vocabulary) {
        this.vocabulary = vocabulary;
    }
}
