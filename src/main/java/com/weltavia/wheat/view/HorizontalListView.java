/*
 * Lays out every item of a ListAdapter side by side in one horizontal LinearLayout inside a
 * HorizontalScrollView, so the row can be swiped when it is wider than the view. setAdapter moves
 * the data observer from the old adapter to the new one and builds the row. After that, each
 * change or invalidation reported by the adapter rebuilds the whole row through fillItems, which
 * offers the previous child views back to the adapter for reuse.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 功能描述：横向排列的列表<br/>
 * 把适配器的每一项从左到右排成一行，超出宽度时可以横向滑动；适配器数据变化时重新排列
 */
public class HorizontalListView extends HorizontalScrollView {
    private LinearLayout itemLayout;
    private ListAdapter adapter;
    /**
     * Registered only on the current adapter; both notifications rebuild every item, with no
     * partial update.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This is the single child a HorizontalScrollView allows; it wraps its width so it can
        // grow wider than the viewport and be scrolled.
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 功能描述：设置适配器，立即按适配器内容排列<br/>
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // Rows made by the previous adapter are not handed to this one.
        itemLayout.removeAllViews();
        // A null adapter is allowed: fillItems then only clears the row and returns.
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillItems();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fillItems() {
        // Rows are rebuilt each time; the old views are passed back to the adapter for reuse
        // when it makes one kind of row.
        int oldCount = itemLayout.getChildCount();
        View[] oldViews = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            oldViews[i] = itemLayout.getChildAt(i);
        }
        itemLayout.removeAllViews();
        if (adapter == null) {
            return;
        }
        // getCount is read on each pass; with a single view type, child i is reused for position
        // i, e.g. 5 old children and 3 items reuse children 0 to 2 and drop 3 and 4.
        for (int i = 0; i < adapter.getCount(); i++) {
            View convertView = i < oldCount && adapter.getViewTypeCount() == 1 ? oldViews[i] : null;
            View item = adapter.getView(i, convertView, itemLayout);
            itemLayout.addView(item);
        }
    }
}
