/*
 * Feeds a horizontal strip of liker avatars, showing only as many as fit in the width given at
 * construction: getCount measures one inflated avatar item and divides the width by it. Each
 * avatar goes through the image loader and, when tapped, opens MyRankActivity with that user's id,
 * nickname and avatar as extras.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.MyRankActivity;
import com.weltavia.wheat.model.PariseUsersModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Adapter for the avatars of users who liked a comment,
 * limited to as many as fit in the allowed width
 */
public class CommentDetailPariseAdapter extends BaseAdapter {

    private static final String TAG = "CommentDetailPariseAdapter";

    Context context;
    List<PariseUsersModel> list;
    int allowMaxWidth;

    public CommentDetailPariseAdapter(Context _context, List<PariseUsersModel> _list, int _allowMaxWidth) {
        this.list = _list;
        this.context = _context;
        this.allowMaxWidth = _allowMaxWidth;
    }

    @Override
    public int getCount() {
        return getMaxCount();
    }

    public int getMaxCount() {
        // Inflates and measures a fresh item on each call, and the division rounds down: 600 px
        // allowed and 90 px items give 6, so a list of 10 shows 6 and a list of 4 shows 4. A
        // measured width of zero makes the division throw.
        View childView = LayoutInflater.from(context).inflate(R.layout.activity_comment_detail_parise_children_listitem, null);
        childView.measure(0, 0);
        int childWidth = childView.getMeasuredWidth();
        int maxCount = allowMaxWidth / childWidth;
        return list.size() < maxCount ? list.size() : maxCount;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final PariseUsersModel bean = (PariseUsersModel) getItem(position);
        ViewHolder holder;
        // Recycled rows keep their holder in the tag, so only new rows run findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_comment_detail_parise_children_listitem, null);

            holder.comment_parise_roundheand = (CircleImageView) convertView.findViewById(R.id.comment_parise_roundheand);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled avatar must open the user now bound to it.
        holder.comment_parise_roundheand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, MyRankActivity.class);
                mIntent.putExtra("id", bean.getUser_id());
                mIntent.putExtra("name", bean.getNickname());
                mIntent.putExtra("photo", bean.getAvatar());
                // NEW_TASK lets startActivity work when the context is not an Activity.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }
        });

        ImageLoaderUtils.getinstance(context).getImage(holder.comment_parise_roundheand, bean.getAvatar(), null, 1);
        return convertView;
    }

    class ViewHolder {
        //圆形头像
        CircleImageView comment_parise_roundheand;
    }
}
