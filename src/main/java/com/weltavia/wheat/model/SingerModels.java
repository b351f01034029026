/*
 * Holds two separate SingerModel lists, list and hot; each is null until set and is replaced
 * wholesale by its setter.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class SingerModels {
    private List<SingerModel> list;
    private List<SingerModel> hot;

    public List<SingerModel> getHot() {
        return hot;
    }

    public void setHot(List<SingerModel> hot) {
        this.hot = hot;
    }

    public List<SingerModel> getList() {
        return list;
    }

    public void setList(List<SingerModel> list) {
        this.list = list;
    }

}
