/*
 * Lists comment messages in a pull-down-to-refresh list, loaded from page 1 of
 * AnswerDataManager.getMessageData on a background AsyncTask and parsed with Gson. The view is
 * built once and reused across onCreateView calls. When the result is empty, a "no comment" header
 * is shown. Tapping a row opens CommentDetailActivity with that message's comment id, sender id
 * and sender name.
 */
package com.weltavia.wheat.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.SmilyContentUtils;
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.MessageInfos;
import com.weltavia.wheat.model.MessageModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.URLMatcher;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentsFragment extends Fragment {


    PullToRefreshListView listView;//下拉列表
    MyAdapter adapter;//适配器
    MessageInfos infos;//数据类
    List<MessageModel> list = new ArrayList<>();//显示数据集合
    View nomessageView;//没有消息时显示

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so the list is set up and the data loaded only on
        // the first call. Later calls detach the view from its old parent, because a view that
        // already has a parent cannot be added to another.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.comments_fragment_layout, null);
            initView();
            getData();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    View view;

    private void initView() {
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        nomessageView = View.inflate(getContext(), R.layout.no_message_layout, null);
        ((TextView) nomessageView.findViewById(R.id.no_message)).setText(R.string.no_comment);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The empty-state header is removed before reloading, so a second empty result
                // does not add it twice.
                listView.getRefreshableView().removeHeaderView(nomessageView);
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }
        });
        // Pull-up is disabled, and only page 1 is ever requested.
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(getContext(), CommentDetailActivity.class);
                // The list is read at position - 1, treating position 0 as the list view's leading
                // header row.
                i.putExtra("pid",list.get(position-1).getInfo().getComment_id());
                i.putExtra("cuserid",list.get(position-1).getFrom_user_id());
                i.putExtra("username",list.get(position-1).getFrom());
                startActivity(i);
            }
        });
    }

    //网络获取数据
    private void getData() {
        new AsyncTask<Void, Void, Void>() {
            // Set by the background thread and read in onPostExecute to choose between showing a
            // failure toast and replacing the list.
            boolean failed;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Always requests page "1". A failure is flagged so that the current list is
                    // kept and the user is told the load failed.
                    ParseModel model = AnswerDataManager.getMessageData(getContext(), "1");
                    // The request and the Gson parse share one try block, so an exception from
                    // either marks the load as failed and keeps the current rows.
                    infos = new Gson().fromJson(model.getResult(), MessageInfos.class);
                } catch (Exception e) {
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The refresh indicator is stopped before the early return, so it also ends on
                // failure.
                listView.onRefreshComplete();
                super.onPostExecute(aVoid);
                if (failed) {
                    Toast.makeText(view.getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the rows are replaced, not appended. A missing result or a null list
                // leaves the list empty without the header.
                list.clear();
                if (infos != null&&infos.getLists()!=null) {
                    if (infos.getLists().size() == 0) {
                        listView.addHeader(nomessageView);
                    }
                    list.addAll(infos.getLists());
                }
                adapter.notifyDataSetChanged();

            }
        }.execute();
    }


    class MyAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // View holder pattern: child views are looked up once per inflated row and reused
            // through the tag.
            Holder holder;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.comments_fragment_item_layout, null);
                holder = new Holder();
                holder.imgIv = (ImageView) view.findViewById(R.id.header_view);
                holder.nameTv = (TextView) view.findViewById(R.id.name);
                holder.timeTv = (TextView) view.findViewById(R.id.time);
                holder.otherTv = (TextView) view.findViewById(R.id.comment);
                holder.ownTv = (TextView) view.findViewById(R.id.own_comments);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            MessageModel model = list.get(position);
            ImageLoaderUtils.getinstance(getContext()).getImage(holder.imgIv, model.getFrom_user_info().getAvatar(), null, 1);
            holder.nameTv.setText(model.getFrom_user_info().getNickname());
            SimpleDateFormat sf=new SimpleDateFormat("MM-dd HH:mm");
            // updated is parsed as a long and read as epoch milliseconds. It is shown as month-day
            // hour:minute in the default locale and time zone.
            String time = sf.format(new Date(Long.valueOf(model.getUpdated())));
            holder.timeTv.setText(time);
            // The sender's text first has its smileys turned into spans, then URLMatcher processes
            // links on the result; the same two steps run for the user's own comment below.
            Spannable spannableString = new SmilyContentUtils(InnerAPI.context,model.getContent(),holder.otherTv).setSmilyContent();
            Spanned othertext = URLMatcher.getInstance().openUrl(InnerAPI.context, holder.otherTv, spannableString);
            holder.otherTv.setText(othertext);
            Spannable spannableString1 = new SmilyContentUtils(InnerAPI.context, model.getInfo().getComment_content(), holder.ownTv).setSmilyContent();
            Spanned owntext = URLMatcher.getInstance().openUrl(InnerAPI.context, holder.ownTv, spannableString1);
            holder.ownTv.setText(owntext);
            return view;
        }
    }

    /**
     * Holds one row's avatar, sender name, time, the sender's message and the user's own comment.
     */
    class Holder {
        public ImageView imgIv;
        public TextView nameTv;
        public TextView timeTv;
        public TextView otherTv;
        public TextView ownTv;

    }


}
