/*
 * A mutable pair of a word and an Android RectF, both null by default.
 */
package com.weltavia.wheat.model;

import android.graphics.RectF;

public class WordInfo {
    public String word;
    public RectF rect;
}
