/*
 * Public fields: strings for names and ids, ints parise_num and score_num, and score held as a
 * String.
 */
package com.weltavia.wheat.model;

public class SongRank {

    public String nickname;
    public String avatar;
    public int parise_num;
    public String score;
    public String record_id;
    public String user_id;
    public int score_num; //大于0表示点赞了
}
