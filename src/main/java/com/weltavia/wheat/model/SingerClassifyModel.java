/*
 * Bean pairing a string id with a display name; the accessors store and return values unchanged,
 * so unset fields read as null.
 */
package com.weltavia.wheat.model;

/**
 * 歌手分类: 男歌手, 女歌手, 组合
 */
public class SingerClassifyModel {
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
