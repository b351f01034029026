// Stand-in for LRecyclerView 1.2.x (com.github.jdsjlzx) RecyclerViewUtils: puts the footer row
// into the LRecyclerViewAdapter of a list.
package com.github.jdsjlzx.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class RecyclerViewUtils {

    /**
     * Adds the footer unless the adapter already has one.
     */
    public static void setFooterView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof LRecyclerViewAdapter)) {
            throw new IllegalStateException("set an LRecyclerViewAdapter first");
        }
        LRecyclerViewAdapter lAdapter = (LRecyclerViewAdapter) adapter;
        if (lAdapter.getFooterViewsCount() == 0) {
            lAdapter.addFooterView(view);
        }
    }
}
