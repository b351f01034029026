/*
 * Turns each PariseUsersModel in the list into a row with avatar and nickname. A ViewHolder kept
 * in the row's tag lets recycled rows skip the view lookup.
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
import com.weltavia.wheat.model.PariseUsersModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 点赞用户列表: avatar and nickname of every user who liked a comment. Row taps are handled by
 * the activity, which reads the same list by position.
 */
public class CommentDetailPariseListAdapter extends SimpleBaseAdapter<PariseUsersModel> {

    public CommentDetailPariseListAdapter(Context context, List<PariseUsersModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comment_parise_list, null);
            holder = new ViewHolder();
            holder.headerIv = (ImageView) convertView.findViewById(R.id.comment_parise_roundheand);
            holder.nameTv = (TextView) convertView.findViewById(R.id.comment_parise_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PariseUsersModel bean = list.get(position);
        // A null or empty nickname shows the tourist label instead, the same fallback the comment
        // list uses.
        if (!TextUtils.isEmpty(bean.getNickname())) {
            holder.nameTv.setText(bean.getNickname());
        } else {
            holder.nameTv.setText(R.string.comment_tourist);
        }
        // The avatar is requested on every bind, recycled rows included, with the same arguments
        // the comment list uses.
        ImageLoaderUtils.getinstance(context).getImage(holder.headerIv, bean.getAvatar(), null, 1);
        return convertView;
    }

    class ViewHolder {
        ImageView headerIv;
        TextView nameTv;
    }
}
