/*
 * Public fields with duration as a long and id, name and file as Strings.
 */
package com.weltavia.wheat.model;

public class SongWorldInfo {
    public String name;
    public String file;
    public String lyric; //如果为json格式，则需要读取文件，如果不是则为网络地址
    public String accompany_file;//-伴奏
    public long duration;//ms
    public String id;


}
