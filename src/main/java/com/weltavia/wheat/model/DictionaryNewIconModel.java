/*
 * Has the same name, checked flag and Bitmap fields as DictionaryIconModel, plus a
 * DictionaryItemModel reference; the four-argument constructor stores each argument unchanged.
 */
package com.weltavia.wheat.model;

import android.graphics.Bitmap;

/**
 * 闯关词典开关的图标
 */

public class DictionaryNewIconModel {
    public String name;
    public boolean isChecked;
    public Bitmap dictionaryIcon;
    public DictionaryItemModel model;

    public DictionaryNewIconModel() {

    }

    public DictionaryNewIconModel(String name, boolean isChecked, Bitmap dictionaryIcon, DictionaryItemModel model) {
        this.name = name;
        this.isChecked = isChecked;
        this.dictionaryIcon = dictionaryIcon;
        this.model = model;
    }
}
