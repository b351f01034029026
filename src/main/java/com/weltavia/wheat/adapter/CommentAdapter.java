/*
 * Binds each CommentDetailModel in the shared list to a comment row: nickname or a tourist label,
 * avatar, text with smileys and links, time, and the like count and state. Every button acts only
 * when the context is a CommentActivity, which performs the like, reply, edit or delete and then
 * updates the list. Delete and edit buttons appear only on rows whose user_id equals the logged-in
 * user id or the tourist id with a leading "-".
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.SmilyContentUtils;
import com.weltavia.wheat.activity.CommentActivity;
import com.weltavia.wheat.model.CommentDetailModel;
import com.weltavia.wheat.model.ToUserInfo;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.LongClickCopyPop;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.URLMatcher;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 评论墙列表: one row per comment with avatar, name, time, text and a like toggle. Own comments
 * (the logged-in user, or the tourist id prefixed with "-") also get delete and edit buttons. Likes and
 * deletes go through CommentActivity, which updates the list and notifies; a tap on the row is
 * handled by the wrapping LRecyclerViewAdapter.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyHolder> {

    private static final String TAG = "CommentAdapter";

    Context context;
    LayoutInflater inflater;
    /**
     * Shared with the activity, not copied: the activity adds, removes and edits entries and
     * then notifies.
     */
    List<CommentDetailModel> list;

    public CommentAdapter(Context context, List<CommentDetailModel> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_comment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // The click listeners below capture this position and bean, so each tap refers to the
        // comment this row was last bound to.
        final CommentDetailModel bean = list.get(position);
        final ToUserInfo userInfo = bean.getUser_info();

        // 头像和昵称, an empty nickname shows as a tourist
        String nickname = userInfo == null ? null : userInfo.getNickname();
        // A missing user_info or an empty nickname falls back to the tourist label; without
        // user_info the avatar url passed on is null.
        if (!TextUtils.isEmpty(nickname)) {
            holder.comment_name.setText(nickname);
        } else {
            holder.comment_name.setText(R.string.comment_tourist);
        }
        ImageLoaderUtils.getinstance(context).getImage(holder.comment_roundheand,
                userInfo == null ? null : userInfo.getAvatar(), null, 1);

        // 内容: smileys first, then links
        final String content = bean.getContent() == null ? "" : bean.getContent();
        // Smiley spans are built first and link matching then runs over that spannable, so the
        // text set on the view carries both kinds of span.
        Spannable spannable = new SmilyContentUtils(context, content, holder.comment_content).setSmilyContent();
        Spanned spanned = URLMatcher.getInstance().openUrl(context, holder.comment_content, spannable);
        holder.comment_content.setText(spanned);
        // Returning true consumes the long press; the copy dialog gets the raw content, not the
        // styled text.
        holder.comment_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LongClickCopyPop.showCopyDialog((TextView) v, context, content);
                return true;
            }
        });

        // 时间: created is in seconds
        holder.comment_time.setText(formatTime(bean.getCreated()));

        // 点赞
        holder.comment_parise_num.setText(bean.getParise_num());
        // Only the exact string "1" counts as liked; null or any other value shows the plain icon.
        final boolean parised = "1".equals(bean.getUser_parised());
        holder.comment_parise_num_image.setImageResource(parised ? R.mipmap.icon_parise_parised : R.mipmap.icon_parise);
        View.OnClickListener pariseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof CommentActivity) {
                    // Reads the bean's like flag again at tap time instead of the captured
                    // parised, so the tap follows whatever the activity has since set on this
                    // bean.
                    if ("1".equals(bean.getUser_parised())) {
                        ((CommentActivity) context).removePariseCommentDetail(bean.getId());
                    } else {
                        ((CommentActivity) context).pariseCommentDetail(bean.getId());
                    }
                }
            }
        };
        // The count and the icon share one listener, so a tap on either one toggles the like.
        holder.comment_parise_num.setOnClickListener(pariseListener);
        holder.comment_parise_num_image.setOnClickListener(pariseListener);

        // 回复: opens the comment detail with its replies
        holder.comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname is passed as "" when user_info is missing, but a present user_info
                // can still pass a null nickname.
                if (context instanceof CommentActivity) {
                    ((CommentActivity) context).startCommentDetail(bean.getId(), bean.getUser_id(),
                            userInfo == null ? "" : userInfo.getNickname());
                }
            }
        });

        // 自己的评论才显示删除和修改
        String userId = UserInfoUtils.getUserID(context);
        String visitId = TryStartToast.getTouristId(context);
        // Example: with tourist id 123, a comment whose user_id is "-123" counts as own; an empty
        // logged-in or tourist id is never compared.
        boolean own = (!TextUtils.isEmpty(userId) && userId.equals(bean.getUser_id()))
                || (!TextUtils.isEmpty(visitId) && ("-" + visitId).equals(bean.getUser_id()));
        holder.deleteTv.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.updateTv.setVisibility(own ? View.VISIBLE : View.GONE);
        // Edit passes the bound position together with the id and the raw content, so the activity
        // can find and refill the right row.
        holder.updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof CommentActivity) {
                    ((CommentActivity) context).update(position, bean.getId(), content);
                }
            }
        });
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof CommentActivity) {
                    ((CommentActivity) context).delete(bean.getId(), false);
                }
            }
        });
    }

    /**
     * "MM-dd  HH:mm" from a time in seconds; an unreadable value shows as empty.
     */
    private String formatTime(String created) {
        // Null or empty gives an empty label.
        if (TextUtils.isEmpty(created)) {
            return "";
        }
        try {
            // The value is in seconds and is scaled to milliseconds; for example "90" becomes
            // 90000 ms after the epoch and is formatted in the device's default time zone. A
            // non-numeric value is shown unchanged.
            long seconds = Long.parseLong(created.trim());
            return new SimpleDateFormat("MM-dd  HH:mm").format(new Date(seconds * 1000L));
        } catch (NumberFormatException e) {
            return created;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Same as getItemCount, for callers that treat this as a list adapter.
     */
    public int getCount() {
        return getItemCount();
    }

    public Object getItem(int position) {
        // There is no bounds check, so a position outside the list throws from List.get.
        return list.get(position);
    }

    /**
     * Holds each row's views, looked up once when the row is inflated, so binding needs no
     * findViewById.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        ImageView comment_roundheand;
        TextView comment_name;
        TextView comment_time;
        TextView comment_content;
        TextView comment_parise_num;
        ImageView comment_parise_num_image;
        View comment_reply;
        TextView deleteTv;
        TextView updateTv;

        MyHolder(View itemView) {
            super(itemView);
            comment_roundheand = (ImageView) itemView.findViewById(R.id.comment_roundheand);
            comment_name = (TextView) itemView.findViewById(R.id.comment_name);
            comment_time = (TextView) itemView.findViewById(R.id.comment_time);
            comment_content = (TextView) itemView.findViewById(R.id.comment_content);
            comment_parise_num = (TextView) itemView.findViewById(R.id.comment_parise_num);
            comment_parise_num_image = (ImageView) itemView.findViewById(R.id.comment_parise_num_image);
            comment_reply = itemView.findViewById(R.id.comment_reply);
            deleteTv = (TextView) itemView.findViewById(R.id.delete);
            updateTv = (TextView) itemView.findViewById(R.id.update_tv);
        }
    }
}
