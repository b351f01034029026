/*
 * Serializable public fields; duration is a String while durationTime is a long, and nothing here
 * keeps the two in step.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    public String id;
    public String songId;       // 歌曲ID
    public String songName;     // 歌曲名称
    public String thumb;        // 歌曲缩略图
    public String created;      // 录音创建时间
    public String duration;
    public long durationTime;  //时间，毫秒
    public String name;
    public String lyric;
}
