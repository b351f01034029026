/*
 * Public String fields plus an int sing_num, which defaults to 0 when unset.
 */
package com.weltavia.wheat.model;

public class SearchSongInfo {
    public String id; //歌曲id
    public String name;
    public String artist;
    public String thumb;
    public int sing_num;
}
