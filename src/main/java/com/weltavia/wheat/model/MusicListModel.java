/*
 * Wraps one song list of MusicListItemModel entries; the list field is null until set.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 最新 / 最热 / 推荐歌曲列表
 */
public class MusicListModel {
    private ArrayList<MusicListItemModel> list;

    public ArrayList<MusicListItemModel> getList() {
        return list;
    }

    public void setList(ArrayList<MusicListItemModel> list) {
        this.list = list;
    }
}
