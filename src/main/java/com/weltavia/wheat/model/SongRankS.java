/*
 * One page of SongRank items in the field lists, with total, start and limit.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class SongRankS {
    public int total;
    public int start;
    public int limit; //每一页多少条数据
    public List<SongRank> lists;
}
