/*
 * Flattens one comment detail into a single RecyclerView list: the header comment, an optional row
 * of users who liked it, then an optional hot-replies section and an optional all-replies section,
 * each being a title row followed by its replies. getItemViewType walks those sections in display
 * order to map a position to one of six row types. getPointAdjustByType gives the position of each
 * section's first row, and getItem subtracts that offset to index the right list. onBindViewHolder
 * fills the recycled holder for the type and routes like, delete and update taps to the hosting
 * CommentDetailActivity, with source choosing which reply id those taps send.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.SmilyContentUtils;
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.model.CommentDetailModel;
import com.weltavia.wheat.model.CommentDetailReplyModel;
import com.weltavia.wheat.model.PariseUsersModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.LongClickCopyPop;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.URLMatcher;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * comment adapter All data is organized into a list for display
 */
public class CommentDetailAdapter extends RecyclerView.Adapter {

    private static final String TAG = "CommentDetailAdapter";
    Context context;
    LayoutInflater inflater;
    /**
     * When 1, delete and like taps on reply rows send the reply's getComment_id(); any other
     * value, including the default 0, sends getId(). The header row always sends its own getId().
     */
    public int source;

    /**
     * Stores the references passed in, so the lists are not copied. None of the three lists may be
     * null, because getItemCount and getItemViewType call isEmpty or size on each.
     */
    public CommentDetailAdapter(Context _context,
                                CommentDetailModel headerComment,
                                List<CommentDetailReplyModel> allCommentDataList,
                                List<CommentDetailReplyModel> hotCommentDataList,
                                List<PariseUsersModel> pariseDataList) {
        this.context = _context;
        this.mHeaderComment = headerComment;
        this.mHotCommentDataList = hotCommentDataList;
        this.mAllCommentDataList = allCommentDataList;
        this.mPariseDataList = pariseDataList;

        inflater = LayoutInflater.from(context);
    }

    Gson gson = new Gson();

    /**
     * getItemViewType returns only the values 0 to 5 below; TYPE_COUNT_SUM equals the number of
     * those types.
     */
    public static final int TYPE_HEADER_VIEW = 0;
    public static final int TYPE_PARISE_LIST_VIEW = 1;
    public static final int TYPE_HOT_COMMENT_TITLE = 2;
    public static final int TYPE_HOT_COMMENT_VIEW = 3;
    public static final int TYPE_ALL_COMMENT_TITLE = 4;
    public static final int TYPE_ALL_COMMENT_VIEW = 5;
    public static final int TYPE_COUNT_SUM = 6;

    CommentDetailModel mHeaderComment;
    List<CommentDetailReplyModel> mAllCommentDataList;
    List<CommentDetailReplyModel> mHotCommentDataList;
    List<PariseUsersModel> mPariseDataList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both title types share one layout and both reply types share another, so four layouts
        // back six types; since getItemViewType never yields other values, the trailing null is
        // not reached through it.
        if (viewType == TYPE_HEADER_VIEW) {
            return new MyHolder(inflater.inflate(R.layout.activity_comment_detail_header_listitem, parent, false));

        } else if (viewType == TYPE_PARISE_LIST_VIEW) {
            return new MyHolder(inflater.inflate(R.layout.activity_comment_detail_parise_listitem, parent, false));

        } else if (viewType == TYPE_HOT_COMMENT_TITLE || viewType == TYPE_ALL_COMMENT_TITLE) {
            return new MyHolder(inflater.inflate(R.layout.activity_comment_detail_title_listitem, parent, false));

        } else if (viewType == TYPE_HOT_COMMENT_VIEW || viewType == TYPE_ALL_COMMENT_VIEW) {
            return new MyHolder(inflater.inflate(R.layout.activity_comment_detail_listitem, parent, false));

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myholder, int position) {
        // The type is recomputed from the position, and getItem repeats the same section walk to
        // fetch the model.
        int type = getItemViewType(position);
        final MyHolder holder = (MyHolder) myholder;
        // Both ids are read once per bind for the ownership test on reply rows, where the visitor
        // id is compared with a leading "-".
        String userId = UserInfoUtils.getUserID(context);
        String visitId = TryStartToast.getTouristId(context);
        switch (type) {
            case TYPE_HEADER_VIEW: {
                final CommentDetailModel beanHeader = (CommentDetailModel) getItem(position);

                // Smiley spans are applied first and URL spans on top of that result, and the
                // combined text is what the view shows.
                Spannable spannableStringHeader = new SmilyContentUtils(context, beanHeader.getContent(), holder.comment_content).setSmilyContent();
                Spanned contentHeader = URLMatcher.getInstance().openUrl(context, holder.comment_content, spannableStringHeader);
                holder.comment_content.setText(contentHeader);
                //正文评论的长按事件
                holder.comment_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Unlike reply rows, no separate content is passed here, only the view.
                        LongClickCopyPop.showCopyDialog((TextView) v, context);
                        return true;
                    }
                });

                holder.comment_parise_num.setText(beanHeader.getParise_num());
                holder.comment_reply_num.setVisibility(View.GONE);

                // A null or empty nickname falls back to the tourist label string.
                if (beanHeader.getUser_info().getNickname() != null && !"".equals(beanHeader.getUser_info().getNickname())) {
                    holder.comment_name.setText(beanHeader.getUser_info().getNickname());
                } else {
                    holder.comment_name.setText(R.string.comment_tourist);
                }

                // A user_parised of "1" sends an unlike for the header id and anything else a
                // like; taps do nothing unless the context is a CommentDetailActivity. The flag is
                // read from the bean at tap time.
                holder.comment_parise_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof CommentDetailActivity) {
                            if (beanHeader.getUser_parised().equals("1")) {
                                Log.d(TAG, "user have parised");
                                ((CommentDetailActivity) context).removePariseCommentDetail(beanHeader.getId());
                            } else {
                                ((CommentDetailActivity) context).pariseCommentDetail(beanHeader.getId());
                            }
                        }
                    }
                });

                // The icon shows the same flag the tap handlers read.
                if (beanHeader.getUser_parised().equals("1")) {
                    holder.comment_parise_num_image.setImageResource(R.mipmap.icon_parise_parised);
                } else {
                    holder.comment_parise_num_image.setImageResource(R.mipmap.icon_parise);
                }

                holder.comment_parise_num_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof CommentDetailActivity) {
                            if (beanHeader.getUser_parised().equals("1")) {
                                Log.d(TAG, "user have parised");
                                ((CommentDetailActivity) context).removePariseCommentDetail(beanHeader.getId());
                            } else {
                                ((CommentDetailActivity) context).pariseCommentDetail(beanHeader.getId());
                            }
                        }
                    }
                });

                //时间戳转化为时间
                SimpleDateFormat sdfHeader = new SimpleDateFormat("MM-dd  HH:mm");
                // created is in seconds since the epoch: appending "" makes it a string whatever
                // its type, Long.valueOf parses it, and multiplying by 1000L gives the
                // milliseconds Date expects, so 90 becomes 90000 ms. The result is shown in the
                // device's default time zone. A non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                long lcc_timeHeader = Long.valueOf(beanHeader.getCreated() + "");
                String re_StrTimeHeader = sdfHeader.format(new Date(lcc_timeHeader * 1000L));
                holder.comment_time.setText(re_StrTimeHeader);

                ImageLoaderUtils.getinstance(context).getImage(holder.comment_roundheand, beanHeader.getUser_info().getAvatar(), null, 1);
                break;
            }
            case TYPE_PARISE_LIST_VIEW: {
                // measure(0, 0) passes UNSPECIFIED specs and yields the row's natural width; the
                // screen width minus it is the room given to the like adapter, which caps how many
                // avatars it shows to what fits there.
                holder.view.measure(0, 0);
                int screenWidth = com.mob.tools.utils.R.getScreenWidth(context);
                final CommentDetailPariseAdapter adapter = new CommentDetailPariseAdapter(context, mPariseDataList, screenWidth - holder.view.getMeasuredWidth());
                holder.comment_parise_listview.setAdapter(adapter);
                // The count is the list size as text. With more than one user and the stored
                // language setting equal to "1", an "s" is appended, so three users give the
                // formatted text followed by "s".
                String text = String.format(context.getString(R.string.comment_parise_num_content), "" + mPariseDataList.size());
                if (mPariseDataList.size() > 1 && "1".equals(UserInfoUtils.getUserInfo(context, "language"))) {
                    text = text + "s";
                }
                holder.comment_parise_num.setText(text);
                break;
            }
            case TYPE_HOT_COMMENT_TITLE:
            case TYPE_ALL_COMMENT_TITLE: {
                // The title layout's root is the TextView itself, so the holder's view is cast
                // directly; getItem supplies the hot or all title string.
                TextView title = (TextView) holder.view;
                title.setText((String) getItem(position));
                break;
            }

            case TYPE_HOT_COMMENT_VIEW:
            case TYPE_ALL_COMMENT_VIEW: {
                final CommentDetailReplyModel bean = (CommentDetailReplyModel) getItem(position);


                // The template takes three arguments: the reply's content, the target user's
                // nickname, and the quoted reply's content, or "" when there is no reply info.
                String ss = String.format(context.getString(R.string.comment_reply_item_text), bean.getContent(), bean.getTo_user_info().getNickname(), (bean.getReply_info() == null ? "" : bean.getReply_info().getContent() + ""));
                Spannable spannableString = new SmilyContentUtils(context, ss, holder.comment_content).setSmilyContent();
                SpannableString content = URLMatcher.getInstance().openUrl(context, holder.comment_content, spannableString);
                // The arguments are formatted again with "@" and the colon blanked out at the same
                // length, so only the template's own "@" and colon set where the colour starts and ends.
                String maohaoText = context.getString(R.string.maohao);
                // String.valueOf turns a null argument into "null", the same four characters
                // String.format prints for it, so offsets in masked still line up with ss even
                // then.
                String masked = String.format(context.getString(R.string.comment_reply_item_text), maskReplyArg(bean.getContent(), maohaoText), maskReplyArg(bean.getTo_user_info().getNickname(), maohaoText), maskReplyArg((bean.getReply_info() == null ? "" : bean.getReply_info().getContent() + ""), maohaoText));
                // at is the first "@" left after masking, and maohao the first colon string at or
                // after it. Both must be found, since a -1 index makes setSpan throw. If an
                // argument placed before the template's "@" held "a@b", an unmasked search would
                // stop inside it; masked it reads "a b".
                int at = masked.indexOf("@");
                int maohao = masked.indexOf(maohaoText, at);

                // The colour runs from the "@" up to but not including the colon;
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#637d1c")), at, maohao, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.comment_content.setText(content);
                //正文评论的长按事件
                final String tempContent = bean.getContent();
                holder.comment_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LongClickCopyPop.showCopyDialog((TextView) v, context, tempContent);
                        return true;
                    }
                });

                holder.comment_parise_num.setText(bean.getParise_num());


                if (bean.getUser_info().getNickname() != null && !"".equals(bean.getUser_info().getNickname())) {
                    holder.comment_name.setText(bean.getUser_info().getNickname());
                } else {
                    holder.comment_name.setText(R.string.comment_tourist);
                }

                //自己的评论下只显示删除按钮, 更新按钮始终隐藏
                if ((!TextUtils.isEmpty(userId) && userId.equals(bean.getUser_id())) || (!TextUtils.isEmpty(visitId) && ("-" + visitId).equals(bean.getUser_id()))) {
                    // A reply counts as the viewer's own when its user_id equals the logged-in id,
                    // or equals the visitor id with "-" in front, so visitor id 42 matches user_id
                    // "-42".
                    holder.deleteTv.setVisibility(View.VISIBLE);
                    holder.updateTv.setVisibility(View.GONE);
                } else {
                    // Both branches set both views because holders are recycled and would
                    // otherwise keep another row's visibility.
                    holder.deleteTv.setVisibility(View.GONE);
                    holder.updateTv.setVisibility(View.GONE);
                }
                //删除
                holder.deleteTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof CommentDetailActivity) {
                            // With source 1 the reply's comment_id is deleted, otherwise its id;
                            // the second argument is false in both calls.
                            if (source != 1)
                                ((CommentDetailActivity) context).delete(bean.getId(), false);
                            else {
                                ((CommentDetailActivity) context).delete(bean.getComment_id(), false);

                            }

                        }
                    }
                });

                //更新
                holder.updateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike delete and like, update always sends getId(), whatever source is.
                        if (context instanceof CommentDetailActivity) {
                            ((CommentDetailActivity) context).update(bean.getId(), bean.getContent());
                        }
                    }
                });

                holder.comment_parise_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof CommentDetailActivity) {
                            // Same toggle as the header, except the id sent follows source:
                            // comment_id when 1, id otherwise.
                            if (bean.getUser_parised().equals("1")) {
                                Log.d(TAG, "user have parised");
                                if (source == 1) {
                                    ((CommentDetailActivity) context).removePariseCommentDetail(bean.getComment_id());
                                } else {
                                    ((CommentDetailActivity) context).removePariseCommentDetail(bean.getId());
                                }
                            } else {
                                if (source == 1) {
                                    ((CommentDetailActivity) context).pariseCommentDetail(bean.getComment_id());
                                } else {
                                    ((CommentDetailActivity) context).pariseCommentDetail(bean.getId());
                                }
                            }
                        }
                    }
                });

                if (bean.getUser_parised().equals("1")) {
                    holder.comment_parise_num_image.setImageResource(R.mipmap.icon_parise_parised);
                } else {
                    holder.comment_parise_num_image.setImageResource(R.mipmap.icon_parise);
                }

                holder.comment_parise_num_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof CommentDetailActivity) {
                            // Repeats the count's handler so tapping the icon has the same effect
                            // as tapping the number.
                            if (bean.getUser_parised().equals("1")) {
                                Log.d(TAG, "user have parised");
                                if (source == 1) {
                                    ((CommentDetailActivity) context).removePariseCommentDetail(bean.getComment_id());
                                } else {
                                    ((CommentDetailActivity) context).removePariseCommentDetail(bean.getId());
                                }
                            } else {
                                if (source == 1) {
                                    ((CommentDetailActivity) context).pariseCommentDetail(bean.getComment_id());
                                } else {
                                    ((CommentDetailActivity) context).pariseCommentDetail(bean.getId());
                                }
                            }
                        }
                    }
                });

                //时间戳转化为时间
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");
                // Same seconds-to-milliseconds conversion and format as the header row.
                long lcc_time = Long.valueOf(bean.getCreated() + "");
                String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
                holder.comment_time.setText(re_StrTime);

                ImageLoaderUtils.getinstance(context).getImage(holder.comment_roundheand, bean.getUser_info().getAvatar(), null, 1);
                break;
            }
            default:
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Moves key to the first position of each section that is present. With 3 likers, 2 hot
        // and 4 all replies: 0 is the header, 1 the like row, 2 the hot title, 3 and 4 hot
        // replies, 5 the all title, and 6 to 9 all replies.
        int type = TYPE_HEADER_VIEW;
        if (position == 0) {
            return type;
        }
        int key;
        if (!mPariseDataList.isEmpty() && position == 1) {
            type = TYPE_PARISE_LIST_VIEW;
            return type;
        } else {
            // key is the first position after the header and the like row, if that row exists.
            key = mPariseDataList.isEmpty() ? 1 : 2;
        }

        if (!mHotCommentDataList.isEmpty() && position == key) {
            type = TYPE_HOT_COMMENT_TITLE;
            return type;
        } else {
            // Hot replies sit at key+1 through key+size, so the <= takes in the last one.
            if (!mHotCommentDataList.isEmpty() && position <= mHotCommentDataList.size() + key) {
                type = TYPE_HOT_COMMENT_VIEW;
                return type;
            } else {
                // Skips the hot replies and, when that section exists, its title; with no hot
                // replies key does not move.
                key += mHotCommentDataList.size();
                key = key + (mHotCommentDataList.isEmpty() ? 0 : 1);
            }
        }

        if (!mAllCommentDataList.isEmpty() && position == key) {
            type = TYPE_ALL_COMMENT_TITLE;
            return type;
        } else {
            if (!mAllCommentDataList.isEmpty() && position <= mAllCommentDataList.size() + key) {
                type = TYPE_ALL_COMMENT_VIEW;
                return type;
            }
        }

        // A position matched by none of the checks above, such as one past the last reply, is
        // reported as the all-replies title.
        return TYPE_ALL_COMMENT_TITLE;
    }

    @Override
    public int getItemCount() {
        // The first all-reply position plus their number: 6 + 4 = 10 with the example counts, and
        // 1 + 0 = 1 when only the header exists.
        return getPointAdjustByType(TYPE_ALL_COMMENT_VIEW) + mAllCommentDataList.size();
    }

    /**
     * Returns a different kind of object per type: the header model, the whole liker list, a title
     * string, or one reply found at position minus its section's first position.
     */
    public Object getItem(int position) {
        int type = getItemViewType(position);

        // Logs at error level on every call, which includes every bind of the header and reply
        // rows.
        Log.e(TAG, "getItem, position: " + position + ", type: " + type
                + ", mPariseDataList.size(): " + mPariseDataList.size()
                + ", mHotCommentDataList.size(): " + mHotCommentDataList.size()
                + ", mAllCommentDataList.size(): " + mAllCommentDataList.size()
                + ", getCount(): "
                + ", getPointAdjustByType(type): " + getPointAdjustByType(type));
        switch (type) {
            case TYPE_PARISE_LIST_VIEW:
                return mPariseDataList;
            case TYPE_HEADER_VIEW:
                return mHeaderComment;
            case TYPE_HOT_COMMENT_TITLE:
                return context.getString(R.string.comment_hot_comment_title);
            case TYPE_HOT_COMMENT_VIEW:
                // With the example counts, position 4 minus offset 3 gives hot index 1.
                return mHotCommentDataList.get(position - getPointAdjustByType(type));
            case TYPE_ALL_COMMENT_TITLE:
                return context.getString(R.string.comment_all_comment_title);
            case TYPE_ALL_COMMENT_VIEW:
                return mAllCommentDataList.get(position - getPointAdjustByType(type));
            default:
                Log.d("123", "Something maybe error.");
        }
        return null;
    }

    private static String maskReplyArg(Object arg, String maohao) {
        // Replacing single characters keeps the length, and each colon string becomes exactly as
        // many spaces: new String(new char[n]) is n NUL characters, then turned into spaces.
        String s = String.valueOf(arg).replace('@', ' ');
        return s.replace(maohao, new String(new char[maohao.length()]).replace('\0', ' '));
    }

    // The cases fall through on purpose: an item type's offset builds on its title's offset
    private int getPointAdjustByType(int type) {
        // Gives a section's first position: 0 for the header and like row, 2 for the hot title and
        // 3 for hot replies, 5 for the all title and 6 for all replies with the example counts. An
        // empty list has no title, so its view offset adds nothing for it.
        int key = 0;
        switch (type) {
            case TYPE_HOT_COMMENT_VIEW: {
                key += mHotCommentDataList.isEmpty() ? 0 : 1;
            }
            case TYPE_HOT_COMMENT_TITLE: {
                key += mPariseDataList.isEmpty() ? 1 : 2;
                break;
            }
            case TYPE_ALL_COMMENT_VIEW: {
                key += mAllCommentDataList.isEmpty() ? 0 : 1;
            }
            case TYPE_ALL_COMMENT_TITLE: {
                key += mPariseDataList.isEmpty() ? 1 : 2;
                key += mHotCommentDataList.size();
                key += mHotCommentDataList.isEmpty() ? 0 : 1;
                break;
            }
            default:
        }
        return key;
    }


    /**
     * One holder class serves all six types; findViewById returns null for ids missing from the
     * inflated layout, so fields for views a layout lacks stay null.
     */
    class MyHolder extends LRecyclerViewAdapter.ViewHolder {
        CircleImageView comment_roundheand;
        TextView comment_name;
        TextView comment_time;
        TextView comment_content;
        TextView comment_parise_num;
        ImageView comment_parise_num_image;
        TextView comment_reply_num;
        HorizontalListView comment_parise_listview;

        TextView deleteTv, updateTv;
        /**
         * The inflated root, measured for the like row and cast to TextView for title rows.
         */
        public View view;

        public MyHolder(View itemView) {
            super(itemView);
            view = itemView;
            comment_roundheand = (CircleImageView) itemView.findViewById(R.id.comment_roundheand);
            comment_name = (TextView) itemView.findViewById(R.id.comment_name);
            comment_time = (TextView) itemView.findViewById(R.id.comment_time);
            comment_content = (TextView) itemView.findViewById(R.id.comment_content);
            comment_parise_num = (TextView) itemView.findViewById(R.id.comment_parise_num);
            comment_parise_num_image = (ImageView) itemView.findViewById(R.id.comment_parise_num_image);
            comment_reply_num = (TextView) itemView.findViewById(R.id.comment_reply_num);
            comment_parise_listview = (HorizontalListView) itemView.findViewById(R.id.comment_parise_listview);
            deleteTv = (TextView) itemView.findViewById(R.id.delete);
            updateTv = (TextView) itemView.findViewById(R.id.update_tv);
        }
    }

}
