/*
 * Serializable pair of public fields: a RankUser and a Rank.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 排行列表
 */

public class RankModel implements Serializable {

    public RankUser user_rank;
    public Rank rank_list;
}
