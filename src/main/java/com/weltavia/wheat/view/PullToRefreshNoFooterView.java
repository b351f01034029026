/*
 * Gives the same pull-down refresh and pull-up loading as its parent, but keeps the footer
 * invisible while it still takes its place, so pulling up still scrolls and still triggers
 * loading.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 功能描述：不显示尾部提示的下拉刷新布局<br/>
 * 和PullToRefreshView一样下拉刷新、上拉加载更多，只是上拉时不显示"加载更多"的尾部
 */
public class PullToRefreshNoFooterView extends PullToRefreshView {

    public PullToRefreshNoFooterView(Context context) {
        super(context);
    }

    public PullToRefreshNoFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isFooterViewShown() {
        return false;
    }
}
