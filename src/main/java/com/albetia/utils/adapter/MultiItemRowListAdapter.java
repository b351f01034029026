/*
 * Wraps a ListAdapter so that each ListView row shows itemRowCount of its items. A row is a
 * horizontal LinearLayout of equal-weight FrameLayout cells, and cell i of row r hosts the wrapped
 * adapter's view for position r*itemRowCount+i. A DataSetObserver on the wrapped adapter forwards
 * its change events to this adapter. Clicks report the wrapped position and id, and unused cells
 * in the last row stay invisible so that widths remain equal.
 */
package com.albetia.utils.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 功能描述：把一个普通适配器的条目按每行多个排列到ListView中<br/>
 * 点击某个条目时回调的position是它在原适配器中的位置
 */
public class MultiItemRowListAdapter extends BaseAdapter {
    private final Context context;
    private final ListAdapter adapter;
    private final int itemRowCount;
    private final int spacing;
    private final AdapterView.OnItemClickListener onItemClickListener;

    /**
     * @param context             上下文
     * @param adapter             原适配器
     * @param itemRowCount        每行的条目数
     * @param spacing             条目之间的间距（px）
     * @param onItemClickListener 条目点击事件，可为null
     */
    public MultiItemRowListAdapter(Context context, ListAdapter adapter, int itemRowCount, int spacing,
                                   AdapterView.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.adapter = adapter;
        // Clamped to at least 1, so getCount never divides by zero.
        this.itemRowCount = Math.max(1, itemRowCount);
        this.spacing = Math.max(0, spacing);
        this.onItemClickListener = onItemClickListener;
        // 原适配器数据变化时同步刷新
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Calls super directly. The overridden notifyDataSetChanged would forward to the
                // wrapped adapter, which would notify this observer again in an endless loop.
                MultiItemRowListAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                MultiItemRowListAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // Ceiling division: 7 items at 3 per row gives 3 rows.
        return (count + itemRowCount - 1) / itemRowCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no single data item, so the row index itself is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter's notification returns through the observer and refreshes this
        // adapter as well.
        if (adapter instanceof BaseAdapter) {
            // 会通过观察者刷新本适配器
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        LinearLayout rowLayout;
        // A recycled row is reused only if it has the expected number of cells; anything else is
        // rebuilt.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == itemRowCount) {
            rowLayout = (LinearLayout) convertView;
        } else {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < itemRowCount; i++) {
                FrameLayout cell = new FrameLayout(context);
                // Zero width with weight 1 gives each cell an equal share of the row width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                rowLayout.addView(cell, params);
            }
        }
        // With half-spacing row padding plus half-spacing cell margins, spacing 10 gives 10 px at
        // the outer edges and 10 px between cells. Only the first row adds top padding, so every
        // gap between rows is also 10 px.
        rowLayout.setPadding(spacing / 2, position == 0 ? spacing : 0, spacing / 2, spacing);
        int count = adapter.getCount();
        for (int i = 0; i < itemRowCount; i++) {
            FrameLayout cell = (FrameLayout) rowLayout.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();
            params.leftMargin = spacing / 2;
            params.rightMargin = spacing / 2;
            // The index in the wrapped adapter, e.g. row 2 with 3 per row and i=1 gives 7.
            final int itemPosition = position * itemRowCount + i;
            if (itemPosition < count) {
                View oldItemView = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                // The cell's current child is passed as the convertView so the wrapped adapter can
                // recycle it; the child is swapped only when a different view comes back.
                View itemView = adapter.getView(itemPosition, oldItemView, cell);
                if (itemView != oldItemView) {
                    cell.removeAllViews();
                    cell.addView(itemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                cell.setVisibility(View.VISIBLE);
                final View clickView = itemView;
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // parent is the ListView that asked for this row, so the listener
                            // normally receives that AdapterView, or null otherwise.
                            AdapterView<?> adapterView = parent instanceof AdapterView ? (AdapterView<?>) parent : null;
                            onItemClickListener.onItemClick(adapterView, clickView, itemPosition,
                                    adapter.getItemId(itemPosition));
                        }
                    }
                });
            } else {
                // 最后一行不满时占位，保持每个条目等宽
                cell.setVisibility(View.INVISIBLE);
                // The listener is removed so a placeholder cell reacts to no clicks.
                cell.setOnClickListener(null);
            }
        }
        return rowLayout;
    }
}
