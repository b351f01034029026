/*
 * Public nickname and avatar strings plus an int record_num, which defaults to 0.
 */
package com.weltavia.wheat.model;

public class RecordUserInfo {
    public String nickname;
    public String avatar;
    public int record_num;
}
