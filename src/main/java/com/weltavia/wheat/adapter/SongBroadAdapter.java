/*
 * Lists SongRank entries as rows with an avatar, a nickname and a rank. The first three positions
 * show the medal images rank_1 to rank_3 instead of a number, and all others show position + 1 as
 * text. Rows are reused through a Holder stored in the view tag.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.model.SongRank;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.List;

public class SongBroadAdapter extends BaseAdapter {

    Context context;
    List<SongRank> list;

    public SongBroadAdapter(Context context, List<SongRank> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the entry, so they change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.song_broad_item_layout, null);
            holder = new Holder();
            holder.headerIv = (ImageView) view.findViewById(R.id.header);
            holder.nameTv = (TextView) view.findViewById(R.id.name);
            holder.rankTv = (TextView) view.findViewById(R.id.rank);
            holder.rankImg = (ImageView) view.findViewById(R.id.rank_img);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // position > 2 means fourth place or lower, so position 3 shows the text "4". Both
        // branches set the visibility of both views because a recycled row may come from the other
        // case.
        if (position > 2) {
            holder.rankImg.setVisibility(View.INVISIBLE);
            holder.rankTv.setVisibility(View.VISIBLE);
        } else {
            holder.rankImg.setVisibility(View.VISIBLE);
            holder.rankTv.setVisibility(View.INVISIBLE);
            // Only 0, 1 and 2 reach this chain, mapping to rank_1, rank_2 and rank_3.
            if (position == 0) {
                holder.rankImg.setImageResource(R.mipmap.rank_1);
            } else if (position == 1) {
                holder.rankImg.setImageResource(R.mipmap.rank_2);
            } else if (position == 2) {
                holder.rankImg.setImageResource(R.mipmap.rank_3);
            }
        }
        SongRank sr = list.get(position);
        // The rank text is set even for the top three, where it stays invisible.
        holder.rankTv.setText((position + 1) + "");
        holder.nameTv.setText(sr.nickname);
        // Avatars load through the application context rather than the context passed to the
        // constructor.
        ImageLoaderUtils.getinstance(context.getApplicationContext()).getImage(holder.headerIv, sr.avatar, null,
                1);
        return view;
    }

    class Holder {
        ImageView headerIv, rankImg;
        TextView nameTv, rankTv;
    }

}
