/*
 * Public Serializable holder combining a UserWordInfoModel, a RankCountModel and two strings.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

public class RankInfoModel implements Serializable {
    public UserWordInfoModel user_word_info;
    public RankCountModel count;
    public String rice;
    public String event_text;
}
