/*
 * Pairs a name and a checked flag with a Bitmap in public fields; the no-argument constructor
 * leaves them null, false and null.
 */
package com.weltavia.wheat.model;

import android.graphics.Bitmap;

/**
 * 闯关词典开关的图标
 */

public class DictionaryIconModel {
    public String name;
    public boolean isChecked;
    public Bitmap dictionaryIcon;

    public DictionaryIconModel() {

    }

    public DictionaryIconModel(String name, boolean isChecked, Bitmap dictionaryIcon) {
        this.name = name;
        this.isChecked = isChecked;
        this.dictionaryIcon = dictionaryIcon;
    }
}
