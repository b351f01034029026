/*
 * Feeds a list of Indexables grouped under index labels, with each row showing its index label,
 * name and city code. The layout and view IDs are looked up by resource name when the adapter is
 * built. A label is shown only on the first row of its group, and a map from label to first
 * position lets getSelectItem jump straight to a group. Both assume that rows with the same index
 * sit next to each other in the list.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.SystemUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.imp.Indexables;

import java.util.HashMap;
import java.util.List;

public class AreaPhoneListAdapter extends SimpleBaseAdapter<Indexables> {

    //item内容布局
    private int layoutID = 0;
    //布局中的文本控件id
    private int textID = 0;
    /**
     * Like layoutID and textID, this holds 0 until init looks it up.
     */
    private int indexID = 0;
    private int otherID = 0;

    //索引map
    private HashMap<String, Integer> map = new HashMap<String, Integer>();

    public AreaPhoneListAdapter(Context context, List<Indexables> list) {
        super(context, list);
        init();
    }

    /**
     * 初始化id
     */
    private void init() {
        layoutID = SystemUtils.getResourceID(context, "item_index", "layout");
        textID = SystemUtils.getResourceID(context, "tv_index_name", "id");
        indexID = SystemUtils.getResourceID(context, "tv_index_letter", "id");
        otherID = SystemUtils.getResourceID(context, "tv_index_other", "id");
        //建立索引
        for (int i = 0; i < list.size(); i++) {
            Indexables indexables = list.get(i);
            // Only the first occurrence is kept: indexes [A, A, B] give {A: 0, B: 2}.
            if (!map.containsKey(indexables.getIndex())) {
                map.put(indexables.getIndex(), i);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 每次都重新创建item布局
        if (true) {
            // A new row is inflated on every call and convertView is never reused, so the else
            // branch is never taken.
            holder = new ViewHolder();
            convertView = View.inflate(context, layoutID, null);
            holder.indexNameTextView = (TextView) convertView.findViewById(textID);
            holder.indexTextView = (TextView) convertView.findViewById(indexID);
            holder.otherTextView = (TextView) convertView.findViewById(otherID);
            holder.lineView=getViewByID(convertView, R.id.tv_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.i("test", "name is===" + list.get(position).getIndex());
        //设置索引字母
        holder.indexTextView.setText(list.get(position).getIndex());
        // The index label and its divider line show only where a new group begins.
        if (isShowNextType(position)) {
            holder.indexTextView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.indexTextView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);

        }

        //设置索引名称
        holder.indexNameTextView.setText(list.get(position).getIndexName());

        holder.otherTextView.setText(list.get(position).getCityCode());
        return convertView;
    }


    /**
     * 判断与上一个index类型是否相同
     */
    protected boolean isShowNextType(int position) {
        // Position 0 always starts a group. Any other row starts one only when its index differs
        // from the row before it: for [A, A, B] this gives true, false, true.
        boolean bln = true;
        if (position != 0) {
            int index = position - 1;
            String currentIndex = list.get(position).getIndex();
            int lastPosition = index;
            String lastIndex = list.get(lastPosition).getIndex();
            if (currentIndex.equals(lastIndex)) {
                bln = false;
            }
        }
        return bln;
    }

    private class ViewHolder {
        //显示索引字母
        TextView indexTextView;
        //显示索引的名字
        TextView indexNameTextView;
        TextView otherTextView;
        View lineView;
    }

    /**
     * 根据索引字母获取索引位置
     */
    public int getSelectItem(String letter) {
        // Returns the first position stored for the label, or -1 if no row has it. With {A: 0, B:
        // 2}, "B" gives 2 and "C" gives -1.
        if (map.containsKey(letter)) {
            int pos = map.get(letter);
            if (pos >= 0 && pos <= list.size()) {
                return pos;
            }
        }
        return -1;

    }
}
