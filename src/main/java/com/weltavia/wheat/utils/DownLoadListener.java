/*
 * Callback with one method that takes two ints, a count and a size.
 */
package com.weltavia.wheat.utils;

public interface DownLoadListener {
    void onSizeChangedListener(int count, int size);
}
