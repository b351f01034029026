/*
 * Bean for one singer: id, name, thumb and initial, all strings with plain accessors that check
 * nothing.
 */
package com.weltavia.wheat.model;

/**
 * 歌手
 */
public class SingerModel {
    private String id;
    private String name;
    private String thumb;
    /**
     * 首字母, 用来分组
     */
    private String initial;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Returned exactly as stored; nothing here checks that it is one letter or upper case, so
     * grouping code must handle null or longer values.
     */
    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
