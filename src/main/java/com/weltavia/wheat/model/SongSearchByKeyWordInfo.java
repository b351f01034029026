/*
 * Public fields with String file references and a long duration; accompany_file is stored apart
 * from file.
 */
package com.weltavia.wheat.model;

public class SongSearchByKeyWordInfo {
    public String id;
    public String name;
    public String artist;
    public String thumb;
    public long duration;
    public String file;
    public String lyric;
    public String accompany_file;//-伴奏

}
