/*
 * Makes a ListView report the height of all its rows instead of a scrollable window, so an outer
 * scroll container does all the scrolling.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 功能描述：可以放在ScrollView里的ListView<br/>
 * 按全部内容的高度测量自己，不再自己滚动，由外层ScrollView滚动
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size the spec can hold makes the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced; the width keeps the parent's spec, so the rows are
        // laid out at the usual width.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
