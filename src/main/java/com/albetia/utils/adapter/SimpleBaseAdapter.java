/*
 * Base adapter that holds a context and a list and answers count, item and id from the list,
 * leaving getView to subclasses. A null list is replaced with an empty one, and each item's id is
 * its position.
 */
package com.albetia.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：简单的列表适配器基类，子类只需实现 getView<br/>
 *
 * @param <T> 列表数据类型
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public SimpleBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<T>() : list;
    }

    @Override
    public int getCount() {
        // The list field is protected and may be set to null later, so that case counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position throws from the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 功能描述：在父视图中按id查找子视图<br/>
     *
     * @param parent 父视图
     * @param id     view的id
     * @return view
     */
    @SuppressWarnings("unchecked")
    protected <V> V getViewByID(View parent, int id) {
        // The cast is unchecked, so a wrong V fails with a ClassCastException at the caller's
        // assignment.
        return (V) parent.findViewById(id);
    }
}
