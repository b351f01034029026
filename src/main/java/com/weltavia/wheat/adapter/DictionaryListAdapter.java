/*
 * Shows a column of dictionary icons, one ImageView per DictionaryIconModel, and reuses rows
 * through a ViewHolder kept in each row's tag. Each row shows the model's in-memory bitmap. A
 * model flagged isChecked has its icon set to GONE.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.model.DictionaryIconModel;

import java.util.List;

public class DictionaryListAdapter extends BaseAdapter {

    private Context context;
    private List<DictionaryIconModel> dicIconList;

    /**
     * Cached as the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView dic_icon;
    }

    public DictionaryListAdapter(Context context, List<DictionaryIconModel> dicIconList) {
        super();
        this.context = context;
        this.dicIconList = dicIconList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return dicIconList != null ? dicIconList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dicIconList != null ? dicIconList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dic_list, null);
            holder = new ViewHolder();
            holder.dic_icon = (ImageView) convertView.findViewById(R.id.iv_dic_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (dicIconList.size() != 0){
            // The bitmap is taken straight from the model's dictionaryIcon field with no loading
            // step.
            holder.dic_icon.setImageBitmap(dicIconList.get(position).dictionaryIcon);
        } else {
            holder.dic_icon.setImageResource(R.mipmap.ic_dic_new);
        }

        // Visibility is set in both branches because a recycled row may still carry the previous
        // row's visibility.
        if (dicIconList.get(position).isChecked) {
            holder.dic_icon.setVisibility(View.GONE);
        } else {
            holder.dic_icon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
