/*
 * Renders each SearchModel as a row with avatar and nickname, reusing rows through a ViewHolder
 * stored in the row's tag.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;
import com.weltavia.wheat.model.SearchModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 排行榜用户搜索结果: avatar and nickname per user. A user with no nickname shows the id, so no
 * row is blank. Row taps are handled by SearchListActivity.
 */
public class RankSearchAdapter extends SimpleBaseAdapter<SearchModel> {

    public RankSearchAdapter(Context context, List<SearchModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the layout and looks up the views only for a fresh row; recycled rows fetch
        // their holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_rank_search, null);
            holder = new ViewHolder();
            holder.headImageView = (ImageView) convertView.findViewById(R.id.img_search_head_image);
            holder.nickNameTextView = (TextView) convertView.findViewById(R.id.tv_search_nick_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchModel model = list.get(position);
        // When the nickname is null or empty, the user's id is shown in its place.
        if (TextUtils.isEmpty(model.getNickname())) {
            holder.nickNameTextView.setText(model.getId());
        } else {
            holder.nickNameTextView.setText(model.getNickname());
        }
        // The avatar is requested on every bind, recycled rows included, so each row asks for its
        // own user's image.
        ImageLoaderUtils.getinstance(context).getImage(holder.headImageView, model.getAvatar(), null, 1);
        return convertView;
    }

    /**
     * Per-row view references kept in the row's tag.
     */
    class ViewHolder {
        ImageView headImageView;
        TextView nickNameTextView;
    }
}
