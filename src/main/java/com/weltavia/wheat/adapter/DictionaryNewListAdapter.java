/*
 * Shows dictionary icons from DictionaryNewIconModel entries and chooses an image source for each
 * row. Entries that DictionaryManager.isLinksDic accepts show their in-memory dictionaryIcon
 * bitmap. All other entries load model.model.icon through ImageLoadingUtils.getImage, with
 * ic_dic_new passed as the default resource. Models flagged isChecked have their icon hidden with
 * GONE.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.weltavia.wheat.utils.DictionaryManager;
import com.weltavia.wheat.utils.ImageLoadingUtils;

import java.util.List;

public class DictionaryNewListAdapter extends BaseAdapter {

    private Context           context;
    private List<DictionaryNewIconModel> dicIconList;

    /**
     * Stored as the row's tag so recycled rows reuse the ImageView lookup.
     */
    static class ViewHolder {
        ImageView dic_icon;
    }

    public DictionaryNewListAdapter(Context context, List<DictionaryNewIconModel> dicIconList) {
        super();
        this.context = context;
        this.dicIconList = dicIconList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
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
        // The model is fetched before the size check, so the position must be valid and the list
        // non-null for getView to run.
        DictionaryNewIconModel model = dicIconList.get(position);
        if (dicIconList.size() != 0) {
            // isLinksDic decides the image source: a ready bitmap from the model, or a load from
            // the nested model's icon value.
            if (DictionaryManager.isLinksDic(model)) {
                holder.dic_icon.setImageBitmap(model.dictionaryIcon);
            } else {
                // ImageLoadingUtils fills the recycled ImageView directly, with ic_dic_new as the
                // fallback resource argument.
                ImageLoadingUtils.getImage(holder.dic_icon, model.model.icon, R.mipmap.ic_dic_new);
            }

        } else {
            holder.dic_icon.setImageResource(R.mipmap.ic_dic_new);
        }

        // Both branches set visibility, so a recycled row never keeps the last row's GONE state.
        if (dicIconList.get(position).isChecked) {
            holder.dic_icon.setVisibility(View.GONE);
        } else {
            holder.dic_icon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
