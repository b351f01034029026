/*
 * Holds one second-level category as an id and a display name, both strings passed through
 * unchanged.
 */
package com.weltavia.wheat.model;

/**
 * 二级分类
 */
public class ClassListModel {
    private String id;
    private String name;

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
}
