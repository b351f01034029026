/*
 * Binds SearchListModel results into item_liang_cang_list rows that show an avatar and a name,
 * with the ranking column hidden. Views are reused through the ViewHolder stored as the row tag.
 * Avatars load through HHImageUtils with the IMAGE_SAVE_CACHE setting and default_header as the
 * resource argument.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.model.SearchListModel;

import java.util.List;

public class SearchListAdapter extends SimpleBaseAdapter<SearchListModel> {

    public SearchListAdapter(Context context, List<SearchListModel> searchList) {
        super(context, searchList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_liang_cang_list, null);
            holder.headImageView = getViewByID(convertView, R.id.img_lc_head_image);
            holder.nickNameTextView = getViewByID(convertView, R.id.tv_lc_nick_name);
            holder.wheatNumTextView = getViewByID(convertView, R.id.tv_lc_wheat_num);
            holder.rankingsTextView = getViewByID(convertView, R.id.tv_lc_rankings);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The ranking column is hidden on every bind, including reused rows, since this adapter
        // never fills it.
        holder.rankingsTextView.setVisibility(View.GONE);
        final SearchListModel model = list.get(position);
        HHImageUtils hhImageUtils = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
        hhImageUtils.loadImage(R.mipmap.default_header, model.getAvatar(), null, holder.headImageView,
                0, 0, false, false, 0, 0, null, true);
        // A null or empty nickname falls back to the model id, so a user without a nickname is
        // still listed by id.
        if (model.getNickname() == null || TextUtils.isEmpty(model.getNickname())) {
            holder.nickNameTextView.setText(model.getId());
        } else {
            holder.nickNameTextView.setText(model.getNickname());
        }

        // The wheat number view is never set here, so it keeps whatever the layout or an earlier
        // bind left in it.
        return convertView;
    }

    private class ViewHolder {
        ImageView headImageView;
        TextView nickNameTextView, wheatNumTextView, rankingsTextView;
    }
}
