/*
 * Holds one top-level category: its id, its name and the second-level ClassListModel entries that
 * belong under it.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 一级分类, 含二级分类列表
 */
public class ClassTopListModel {
    private String id;
    private String name;
    /**
     * Null until set, not an empty list, so loops over it need a null check.
     */
    private ArrayList<ClassListModel> sub_category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ClassListModel> getSub_category() {
        return sub_category;
    }

    public void setSub_category(ArrayList<ClassListModel> sub_category) {
        this.sub_category = sub_category;
    }
}
