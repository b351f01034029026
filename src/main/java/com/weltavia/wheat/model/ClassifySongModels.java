/*
 * Wraps the songs of one song category in a single list field that stays null until set.
 */
package com.weltavia.wheat.model;

import java.util.List;

/**
 * 歌曲分类下的歌曲列表
 */
public class ClassifySongModels {
    private List<ClassifySongModel> list;

    public List<ClassifySongModel> getList() {
        return list;
    }

    public void setList(List<ClassifySongModel> list) {
        this.list = list;
    }
}
