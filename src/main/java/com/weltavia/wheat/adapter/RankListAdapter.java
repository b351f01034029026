/*
 * Binds RankListModel entries to ranking rows through SimpleBaseAdapter, using its list and
 * context fields and its getViewByID helper. Each row shows the avatar, the nickname (or the user
 * id when there is no nickname), the total, the best level and a one-based rank. Rows alternate
 * background colours, and the first three places get medal images. Tapping a row opens
 * MyRankActivity for that user; for logged-in users it first calls AnswerDataManager.doForWheat.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.MyRankActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.RankListModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.util.List;

public class RankListAdapter extends SimpleBaseAdapter<RankListModel> {
    /**
     * Current viewer's id, set once in the constructor: the user id when logged in, otherwise the
     * tourist id prefixed with "-".
     */
    String mUserId;

    public RankListAdapter(Context context, List<RankListModel> list) {
        super(context, list);
        if (!TryStartToast.isLogin(context)) {
            mUserId = "-" + TryStartToast.getTouristId(context);
        } else {
            mUserId = UserInfoUtils.getUserID(context);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a ViewHolder tag is treated as absent, so a fresh row is
        // inflated below instead of the code working with a null holder.
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                convertView = null;
            }
        }
        //得到数组中的对象
        final RankListModel rankListModel = list.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_ranking_list, null);
            holder.linearLayout = (LinearLayout) getViewByID(convertView, R.id.ll_rank_list);
            holder.headImageView = (ImageView) getViewByID(convertView, R.id.img_lc_head_image);
            holder.nickNameTextView = (TextView) getViewByID(convertView, R.id.tv_lc_nick_name);
            holder.wheatNumTextView = (TextView) getViewByID(convertView, R.id.tv_lc_wheat_num);
            holder.rankingsTextView = (TextView) getViewByID(convertView, R.id.tv_lc_rankings);
            holder.wheatTotalLevelTextView = (TextView) getViewByID(convertView, R.id.tv_lc_wheat_total_level);
            holder.leverImageView = (ImageView) getViewByID(convertView, R.id.img_lever);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The row colour is set on every bind so that recycled rows take the colour of their new
        // position.
        if (position % 2 == 0) {
            //对不同奇偶项的item背景进行设置
            holder.linearLayout.setBackgroundResource(R.color.list_one);
        } else {
            holder.linearLayout.setBackgroundResource(R.color.list_two);
        }


        // Positions 0, 1 and 2 get the gold, silvery and copper images, and every other position
        // gets the green one. The image is set on every bind, so a recycled row never keeps a
        // medal it does not earn.
        if (position == 0) {
            holder.leverImageView.setBackgroundResource(R.mipmap.gold);
        } else if (position == 1) {
            holder.leverImageView.setBackgroundResource(R.mipmap.silvery);
        } else if (position == 2) {
            holder.leverImageView.setBackgroundResource(R.mipmap.copper);
        } else {
            holder.leverImageView.setBackgroundResource(R.mipmap.green);
        }

        ImageLoaderUtils.getinstance(context).getImage(holder.headImageView, rankListModel.getAvatar(), null, 1);
        // Each bind attaches a new listener carrying the current position. The listener reads the
        // entry from list when it is clicked.
        holder.linearLayout.setOnClickListener(new OnSingleClickListener(position));
        // When the nickname is null the user id is shown instead. For example, an entry with no
        // nickname displays its user id as the name.
        if (list.get(position).getNickname() == null) {
            holder.nickNameTextView.setText(rankListModel.getUser_id());
        } else {
            holder.nickNameTextView.setText(rankListModel.getNickname());
        }
        holder.wheatNumTextView.setText(rankListModel.getTotal());
        // The best level is inserted into the ranking_total_level format string.
        holder.wheatTotalLevelTextView.setText(String.format(context.getString(R.string.ranking_total_level),
                rankListModel.getBest_level()));
        // The rank shown is one-based, so position 0 displays "1".
        holder.rankingsTextView.setText(String.valueOf(position + 1));

        return convertView;
    }

    private class ViewHolder {
        LinearLayout linearLayout;
        ImageView headImageView;
        TextView nickNameTextView;
        TextView wheatNumTextView;
        TextView rankingsTextView;
        TextView wheatTotalLevelTextView;
        ImageView leverImageView;
    }


    /**
     * Opens the rank page of the user in the clicked row.
     */
    private class OnSingleClickListener implements View.OnClickListener {
        private int position;

        public OnSingleClickListener(int posi) {
            position = posi;
        }

        @Override
        public void onClick(View v) {
            // Only the ll_rank_list row layout is given this listener, so the default branch is
            // never reached from this adapter.
            switch (v.getId()) {
                case R.id.ll_rank_list:
                    // The count call is made only for logged-in users; tourists open the rank page
                    // without it.
                    if (TryStartToast.isLogin(context)) {
                        AnswerDataManager.doForWheat(context,
                                "Count-getusercount");
                    }
                    Intent intent = new Intent(context, MyRankActivity.class);
                    // The user id, nickname and avatar go under the keys "id", "name" and "photo".
                    // The nickname may be null here, since this method does not apply the fallback
                    // used for display.
                    intent.putExtra("id", list.get(position).getUser_id());
                    intent.putExtra("name", list.get(position).getNickname());
                    intent.putExtra("photo", list.get(position).getAvatar());
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }


    }
}
