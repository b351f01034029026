/*
 * Shows a pull-down list of messages fetched with type "2" from AnswerDataManager. Each row gives
 * the sender's avatar and nickname, a time, the message text and the comment it refers to. The
 * inflated view is kept in a field and reused, so initView and the first getData run once per
 * fragment instance, and later loads come from pull-down. getData fills infos on a background
 * thread, then onPostExecute copies its lists into list and refreshes MyAdapter. Tapping a row
 * opens CommentDetailActivity with the comment id and the sender's id and name.
 */
package com.weltavia.wheat.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.MessageInfos;
import com.weltavia.wheat.model.MessageModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PriceFragment extends Fragment {
    View view;
    PullToRefreshListView listView;
    MyAdapter adapter;
    /**
     * Last parsed reply; written in doInBackground and read in onPostExecute, where null means the
     * request failed.
     */
    MessageInfos infos;
    List<MessageModel> list = new ArrayList<>();
    /**
     * Header shown inside the list when the server returns no messages; it is inflated once and
     * reused.
     */
    View nomessageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view has to be detached from its old parent before it is returned, because a
        // view that already has a parent cannot be added to another container.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.price_fragment_layout, null);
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

    private void initView() {
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        nomessageView = View.inflate(getContext(), R.layout.no_message_layout, null);
        ((TextView) nomessageView.findViewById(R.id.no_message)).setText(R.string.no_prise);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The empty-state header is removed before reloading, so it is not added a second
                // time when the reply is empty again.
                listView.getRefreshableView().removeHeaderView(nomessageView);
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }
        });
        // Only pull-down is enabled, so onPullUpToRefresh is not reached.
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), CommentDetailActivity.class);
                // Every extra is read from list at position - 1, because the list view's header
                // row takes position 0.
                i.putExtra("pid", list.get(position - 1).getInfo().getComment_id());
                i.putExtra("cuserid", list.get(position - 1).getFrom_user_id());
                i.putExtra("username", list.get(position - 1).getFrom());
                startActivity(i);
            }
        });
    }

    private void getData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // infos is cleared before the request. A failure, including a null model
                    // caught as an exception, leaves it null, and onPostExecute does not show the
                    // previous result again.
                    infos = null;
                    ParseModel model = AnswerDataManager.getMessageData(getContext(), "2");
                    infos = new Gson().fromJson(model.getResult(), MessageInfos.class);
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The pull indicator is stopped first, so it ends whether the load succeeded or
                // not.
                listView.onRefreshComplete();
                super.onPostExecute(aVoid);
                // A failed load keeps the rows already shown and only shows a toast. A successful
                // one replaces them, and a reply without lists leaves list empty and adds no
                // header.
                if (infos != null) {
                    list.clear();
                    if (infos.getLists() != null) {
                        if (infos.getLists().size() == 0) {
                            // nomessageView stays at the top of the list until the next pull-down
                            // removes it.
                            listView.addHeader(nomessageView);
                        }
                        list.addAll(infos.getLists());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(view.getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.price_fragment_item_layout, null);
                holder = new Holder();
                holder.imgIv = (ImageView) convertView.findViewById(R.id.header_view);
                holder.nameTv = (TextView) convertView.findViewById(R.id.name);
                holder.timeTv = (TextView) convertView.findViewById(R.id.time);
                holder.otherTv = (TextView) convertView.findViewById(R.id.comment);
                holder.priseTv = (TextView) convertView.findViewById(R.id.price_content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Each row needs from_user_info and info to be present on its message model.
            MessageModel model = list.get(position);
            ImageLoaderUtils.getinstance(getContext()).getImage(holder.imgIv, model.getFrom_user_info().getAvatar(), null, 1);
            holder.nameTv.setText(model.getFrom_user_info().getNickname());
            // updated is read as a decimal count of epoch milliseconds and shown as month-day
            // hour:minute, with no year, in the default time zone. A value in seconds would show a
            // date in January 1970, and a non-numeric one makes Long.valueOf throw.
            SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
            String time = sf.format(new Date(Long.valueOf(model.getUpdated())));
            holder.timeTv.setText(time);
            holder.otherTv.setText(model.getContent());
            holder.priseTv.setText(model.getInfo().getComment_content());
            return convertView;
        }

    }

    /**
     * Row views are found once per inflated item and kept in its tag.
     */
    class Holder {

        public TextView priseTv;
        public ImageView imgIv;
        public TextView nameTv;
        public TextView timeTv;
        public TextView otherTv;

    }
}
