/*
 * Holds eight public String fields; seven have getter and setter pairs, while aritst is reached
 * only through direct field access.
 */
package com.weltavia.wheat.model;

public class SingerSongModel {
    public String id;
    public String name;
    public String sing_num;
    public String thumb;
    public String artist_name;
    /**
     * accompany_size is a String, so any size arithmetic needs parsing first.
     */
    public String accompany_size;
    /**
     * artist and aritst are separate fields, so writing one leaves the other unchanged, and
     * artist_name is a third, independent value.
     */
    public String artist;
    public String aritst;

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

    public String getSing_num() {
        return sing_num;
    }

    public void setSing_num(String sing_num) {
        this.sing_num = sing_num;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }


    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getAccompany_size() {
        return accompany_size;
    }

    public void setAccompany_size(String accompany_size) {
        this.accompany_size = accompany_size;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

}
