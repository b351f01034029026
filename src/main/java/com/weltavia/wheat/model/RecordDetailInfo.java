package com.weltavia.wheat.model;

public class RecordDetailInfo {
    public String name;
    public String file; // 录音文件url，
    public String user_id;       // 用户ID
    public String song_id;       // 歌曲ID
    /**
     * duration and created are longs, while listen_num and score are Strings and must be parsed.
     */
    public long duration; // 时长
    public String listen_num;    // 播放次数
    public String score;    // 评分
    public int comment_num;       // 评论数
    public int parise_num;      // 点赞数
    public int is_top;          // 歌曲是否为推荐歌曲
    public String song_file;
    public String lyric; //歌词
    public String id; //录音id
    public long created;
}
