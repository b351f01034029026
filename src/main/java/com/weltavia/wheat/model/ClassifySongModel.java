/*
 * Holds one song inside a song category: id, name, performer, thumbnail and sing_num, each kept as
 * a String.
 */
package com.weltavia.wheat.model;

/**
 * 歌曲分类下的一首歌
 */
public class ClassifySongModel {
    private String id;
    private String name;
    /**
     * 歌手 (接口里就是这个拼写)
     */
    private String aritst;
    private String thumb;
    /**
     * Kept as a String, so sorting or summing by it needs a parse first; as text, "9" sorts after
     * "10".
     */
    private String sing_num;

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

    public String getAritst() {
        return aritst;
    }

    public void setAritst(String aritst) {
        this.aritst = aritst;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSing_num() {
        return sing_num;
    }

    public void setSing_num(String sing_num) {
        this.sing_num = sing_num;
    }
}
