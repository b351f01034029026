/*
 * Public Serializable fields; comment and parise start as the string "0" rather than null.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 三个页面(推荐，收藏，我)的评论点赞
 */
public class PushQuestionModel implements Serializable {

    public String word_id;
    public String user_id;
    public int type;
    public String comment = "0";
    public String parise = "0";
}
