/*
 * Wraps the ranking list; list is public and also has accessors, and it is null until set.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜列表
 */
public class Rank implements Serializable {

    public List<RankListModel> list;

    public List<RankListModel> getList() {
        return list;
    }

    public void setList(List<RankListModel> list) {
        this.list = list;
    }
}
