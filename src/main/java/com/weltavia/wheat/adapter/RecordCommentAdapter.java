/*
 * Binds RecordCommentInfo entries to comment rows. Each row shows the avatar, the nickname, the
 * content with smileys and links, and the praise icon and count. When a comment has replies, the
 * row also shows its first reply and a line with the date and reply count. Tapping praise flips
 * the state in the info object and in the row at once, and asks the hosting RecordCommentActivity,
 * if the context is one, to send the change through pariseComment. Tapping the row opens
 * CommentDetailActivity for that comment, using the record id set through setRecordId.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.SmilyContentUtils;
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.activity.RecordCommentActivity;
import com.weltavia.wheat.model.RecordCommentInfo;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.URLMatcher;

import java.util.List;

public class RecordCommentAdapter extends BaseAdapter {

    Context context;
    List<RecordCommentInfo> list;
    /**
     * The record these comments belong to. It is passed to the detail screen and stays null until
     * setRecordId is called.
     */
    String recordId;

    public RecordCommentAdapter(Context context, List<RecordCommentInfo> list) {
        this.context = context;
        this.list = list;

    }

    public void setRecordId(String id) {
        this.recordId = id;
    }

    @Override
    public int getCount() {
        // Each entry in list is one row.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.record_comment_item_layout, null);
            holder = new Holder();
            holder.headerIv = (ImageView) view.findViewById(R.id.header);
            holder.userNameTv = (TextView) view.findViewById(R.id.comment_user_name);
            holder.userCommentTv = (TextView) view.findViewById(R.id.user_comment);
            holder.priseTv = (ImageView) view.findViewById(R.id.parise_icon);
            holder.timeTv = (TextView) view.findViewById(R.id.time);
            holder.chidleCommentTv = (TextView) view.findViewById(R.id.child_comment);
            holder.childLl = view.findViewById(R.id.child_comment_info);
            holder.moreTv = (TextView) view.findViewById(R.id.check_more);
            holder.priseNumTv = (TextView) view.findViewById(R.id.parise_num);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final RecordCommentInfo info = this.list.get(position);
        ImageLoaderUtils.getinstance(context).getImage(holder.headerIv, info.user_info.avatar, null, 1);
        holder.userNameTv.setText("" + info.user_info.nickname);
        // The content is processed in two steps: SmilyContentUtils turns it into a Spannable, then
        // URLMatcher produces the Spanned text that the TextView shows.
        SmilyContentUtils _SmilyContentUtils = new SmilyContentUtils(context, info.content, holder.userCommentTv);
        Spannable Spannable_content = _SmilyContentUtils.setSmilyContent();
        Spanned Spanned_content = URLMatcher.getInstance().openUrl(context,
                holder.userCommentTv, Spannable_content);
        holder.userCommentTv.setText(Spanned_content);
        // A user_parised value of 0 means not yet praised; any other value shows the praised icon.
        if (info.user_parised == 0) {
            holder.priseTv.setImageResource(R.mipmap.icon_parise);
        } else {
            holder.priseTv.setImageResource(R.mipmap.icon_parise_parised);
        }
        holder.priseNumTv.setText(""+info.parise_num);
        // The date-and-count line, the first reply and the "more" text are filled only when
        // reply_num is above zero. Otherwise the reply block is hidden.
        if (info.reply_num == 0) {
            holder.childLl.setVisibility(View.GONE);
        } else {
            holder.childLl.setVisibility(View.VISIBLE);
            holder.timeTv.setText(info.date + " ." + info.reply_num + context.getString(R.string.music_record_comment_num));
            // Only the first child is shown, as "nickname: content". A non-zero reply_num
            // therefore requires children to hold at least one entry.
            String one_comment = "" + info.children.get(0).user_info.nickname + ": " + info.children.get(0).content;
            SmilyContentUtils _SmilyContentUtils2 = new SmilyContentUtils(context, one_comment, holder.chidleCommentTv);
            Spannable Spannable_content2 = _SmilyContentUtils2.setSmilyContent();
            Spanned Spanned_content2 = URLMatcher.getInstance().openUrl(context,
                    holder.chidleCommentTv, Spannable_content2);
            holder.chidleCommentTv.setText(Spanned_content2);
            // Example: a reply_num of 1 shows the single-comment string. A reply_num of 5 shows
            // the "all" string, then 5, then the count suffix.
            if (info.reply_num==1){
                holder.moreTv.setText(R.string.music_record_comment_one_comment);
            }else {
                holder.moreTv.setText(context.getString(R.string.music_record_comment_all) + info.reply_num + context.getString(R.string.music_record_comment_num));
            }
        }
        // The views are copied to final locals so the click listener updates this row's own views.
        final ImageView ptv = holder.priseTv;
        final TextView pariseNumTv=holder.priseNumTv;
        holder.priseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a comment at 4 praises that is not yet praised. The first tap sets the
                // state to 1, calls pariseComment(id, ""), and shows and stores 5. The next tap
                // calls pariseComment(id, "1"), and shows and stores 4. The icon, count and model
                // change at once, whether or not the context is a RecordCommentActivity.
                if (info.user_parised == 0) {
                    info.user_parised = 1;
                    ptv.setImageResource(R.mipmap.icon_parise_parised);
                    if (context instanceof RecordCommentActivity) {
                        ((RecordCommentActivity) context).pariseComment(info.comment_id, "");
                    }
                    pariseNumTv.setText(String.valueOf(info.parise_num+1));
                    info.parise_num=info.parise_num+1;
                } else {
                    info.user_parised = 0;
                    if (context instanceof RecordCommentActivity) {
                        ((RecordCommentActivity) context).pariseComment(info.comment_id, "1");
                    }
                    ptv.setImageResource(R.mipmap.icon_parise);
                    pariseNumTv.setText(String.valueOf(info.parise_num-1));
                    info.parise_num=info.parise_num-1;
                }

            }
        });
        // The position is captured at bind time, and the entry is read from list on click. The id
        // values are turned into strings by concatenating with "". The "source" extra is always 1.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentDetailActivity.class);
                intent.putExtra("pid", "" + list.get(position).comment_id);
                intent.putExtra("cuserid", "" + list.get(position).user_id);
                intent.putExtra("username", "" + list.get(position).user_info.nickname);
                intent.putExtra("source", 1);
                intent.putExtra("record_id", recordId);
                context.startActivity(intent);
            }
        });

        return view;
    }

    class Holder {
        TextView userNameTv;
        TextView userCommentTv;
        ImageView headerIv;
        ImageView priseTv;
        TextView timeTv;
        TextView chidleCommentTv;
        TextView moreTv;
        View childLl;
        TextView priseNumTv;
    }
}
