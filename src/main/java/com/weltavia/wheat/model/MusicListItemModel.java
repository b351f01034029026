/*
 * Holds one song in a song list: id, name, artist, thumbnail and sing_num, all Strings.
 */
package com.weltavia.wheat.model;

/**
 * 歌曲列表中的一首歌
 */
public class MusicListItemModel {
    private String id;
    private String name;
    /**
     * Spelled artist here but aritst in ClassifySongModel, so the two song classes cannot share
     * name-based mapping code for this field.
     */
    private String artist;
    private String thumb;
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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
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
