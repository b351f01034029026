// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, customised copy):
// PullToRefreshListView, a ListView with pull-down refresh and pull-up load-more. As in the
// library, the refresh row is the ListView's first header (position 0 in item clicks) and the
// load-more row its last footer. addHeader / setSelection are the customised additions.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        // The XML id belongs to this wrapper, not to the inner list.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected void addLoadingLayouts(View header, View footer) {
        ListView lv = getRefreshableView();
        lv.addHeaderView(header, null, false);
        lv.addFooterView(footer, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        if (lv.getChildCount() == 0) {
            return true;
        }
        return lv.getFirstVisiblePosition() == 0
                && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int count = lv.getCount();
        if (lv.getChildCount() == 0 || count == 0) {
            return true;
        }
        if (lv.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    @Override
    protected void scrollToEnd() {
        ListView lv = getRefreshableView();
        if (lv.getCount() > 0) {
            lv.setSelection(lv.getCount() - 1);
        }
    }

    /** Adds a header row below the refresh row; it does not take item clicks. */
    public void addHeader(View view) {
        getRefreshableView().addHeaderView(view, null, false);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
