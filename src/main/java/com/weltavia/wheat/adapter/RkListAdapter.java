/*
 * Binds a list of RankListModel rows into item_pk_list rows, each showing an avatar, a nickname, a
 * score and a rank equal to position + 1. Because the rank comes from the position, the list must
 * already be in rank order. Each row's click goes through OnSingleClickListener. The listener
 * compares the row's user_id with the current user and then either shows a toast or passes the row
 * id to the Itemclick callback given to setOnItemclick.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;
import com.weltavia.wheat.model.RankListModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.util.List;

// 排行榜和PK排行的适配器
public class RkListAdapter extends SimpleBaseAdapter<RankListModel> {
    /**
     * Receives row clicks. It must be set through setOnItemclick before anyone clicks a row that
     * is not their own, because onClick calls it without a check.
     */
    Itemclick itemclick;

    public RkListAdapter(Context context, List<RankListModel> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view with no ViewHolder tag is dropped, so a fresh row is inflated instead of
        // reading the fields of a null holder.
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                convertView = null;
            }
        }
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_pk_list, null);
            holder.linearLayout = getViewByID(convertView,
                    R.id.ll_rank_list);
            holder.headImageView = getViewByID(convertView,
                    R.id.img_lc_head_image);
            holder.nickNameTextView = getViewByID(convertView,
                    R.id.tv_lc_nick_name);
            holder.wheatNumTextView = getViewByID(convertView,
                    R.id.tv_lc_wheat_num);
            holder.rankingsTextView = getViewByID(convertView,
                    R.id.tv_lc_rankings);
            holder.leverImageView = getViewByID(convertView, R.id.img_lever);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep their earlier state, so the level view is hidden again on every bind.
        holder.leverImageView.setVisibility(View.INVISIBLE);
        RankListModel hrModel = list.get(position);
        // Even positions get list_one and odd ones get list_two: position 0 is list_one, 1 is
        // list_two and 2 is list_one again.
        if (position % 2 == 0) {
            holder.linearLayout
                    .setBackgroundResource(R.color.list_one);
        } else {
            holder.linearLayout
                    .setBackgroundResource(R.color.list_two);
        }
        ImageLoaderUtils.getinstance(context).getImage(
                holder.headImageView, hrModel.getAvatar(), null, 1);
        holder.linearLayout
                .setOnClickListener(new OnSingleClickListener(position));

        // Resets the selection and text colour so a recycled row never carries styling from an
        // earlier position.
        holder.leverImageView.setSelected(false);
        holder.leverImageView
                .setTextColor(context.getResources().getColor(
                        R.color.default_green_text));

        // 用户昵称
        if (hrModel.getNickname() == null) {
            // Only a null nickname shows the tourist label; an empty string is shown as it is.
            holder.nickNameTextView.setText(R.string.pk_tourist);
        } else {
            holder.nickNameTextView.setText(hrModel.getNickname());
        }
        // 麦子数
        holder.wheatNumTextView.setText(hrModel.getScore());
        // 排名
        holder.rankingsTextView.setText(String.valueOf(position + 1));

        return convertView;
    }

    private class ViewHolder {
        LinearLayout linearLayout;
        ImageView headImageView;
        TextView nickNameTextView, wheatNumTextView, rankingsTextView,
                leverImageView;
    }

    /**
     * Holds the position captured at bind time. getView sets a new listener on every bind, so a
     * reused row reports its current position.
     */
    private class OnSingleClickListener implements View.OnClickListener {
        private int position;

        public OnSingleClickListener(int posi) {
            position = posi;
        }

        @Override
        public void onClick(View v) {
            String id;
            // A logged-in user is compared by user id. Otherwise the tourist id with a "-" prefix
            // is used, so tourist id 42 becomes "-42".
            if (UserInfoUtils.isLogin(context)) {
                id = UserInfoUtils.getUserID(context);
            } else {
                id = "-" + TryStartToast.getTouristId(context);
            }
            // Clicking one's own row only shows the pk_with_own toast. Any other row passes its
            // getId value, turned into a String, to the callback.
            if (id.equals(
                    list.get(position).getUser_id())) {
                ToastUtils.getInstance().showToast(context,
                        R.string.pk_with_own);
            } else
                itemclick.onItemclick("" + list.get(position).getId());
        }
    }

    public interface Itemclick {
        void onItemclick(String id);
    }

    public void setOnItemclick(Itemclick itemclick) {
        this.itemclick = itemclick;
    }
}
