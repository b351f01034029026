/*
 * Lists the current user's comments in a pull-to-refresh list. getCommentsData fetches and parses
 * them on an AsyncTask's background thread into `tempList`, then onPostExecute copies them into
 * `list`, which the adapter reads. A load runs on create, on pull-down, when the refresh helper
 * calls loadListData, and after returning from a comment's detail screen. An empty result adds a
 * no-message header, and tapping an item whose origin is "1" opens CommentDetailActivity for its
 * thread.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.SmilyContentUtils;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.MyCommentInfo;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.PullToRefreshListViewUtils;
import com.weltavia.wheat.utils.URLMatcher;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCommentsActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListViewUtils.LoadDataListener {
    /**
     * Any return with this request code reloads the list, whatever the result code.
     */
    public static final int REQUEST_COMMENT_MODIFY = 1;
    PullToRefreshListView listView;
    MyCommentAdapter adapter;
    /**
     * Written on the background thread and read in onPostExecute; if parsing throws, it keeps the
     * previous value and that list is applied again.
     */
    List<MyCommentInfo> tempList;
    /**
     * Inflated once and reused; it is added as a header when the result is empty and removed on
     * pull-down before reloading.
     */
    View nomessageView;
    private PullToRefreshListViewUtils refreshListViewUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_comments_activity_layout);
        initView();

        getCommentsData();
    }

    /**
     * Backs the adapter and is only replaced in onPostExecute on the main thread.
     */
    List<MyCommentInfo> list = new ArrayList<MyCommentInfo>();

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        nomessageView = View.inflate(this, R.layout.no_message_layout, null);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.tv_base_top_more).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_base_top_title)).setText(R.string.my_comments);
        adapter = new MyCommentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                listView.getRefreshableView().removeHeaderView(nomessageView);
                getCommentsData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

            }
        });

        // Only pull-down is enabled, so the empty pull-up callback is not triggered.
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // The helper calls loadListData, and its load flag is set again after each successful
        // load.
        refreshListViewUtils = new PullToRefreshListViewUtils(listView);
        refreshListViewUtils.setLoadDataListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_base_top_back:
                finish();
                break;
        }
    }

    class MyCommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Nothing uses getItem; onItemClick reads `list` directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = View.inflate(MyCommentsActivity.this, R.layout.my_comments_item_layout, null);
                holder = new Holder();
                holder.titleTv = (TextView) view.findViewById(R.id.title);
                holder.timeTv = (TextView) view.findViewById(R.id.time);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }


            MyCommentInfo myCommentInfo = list.get(i);

            // Smiley codes in the text become spans first, then URLMatcher makes links clickable
            // in the same text; both use the crash-report library's static context.
            SmilyContentUtils smilyContentUtils = new SmilyContentUtils(InnerAPI.context, myCommentInfo.getContent(), holder.titleTv);

            Spannable spannableString = smilyContentUtils.setSmilyContent();

            Spanned s = URLMatcher.getInstance().openUrl(InnerAPI.context, holder.titleTv, spannableString);


            holder.titleTv.setText(s);


            // `created` is read as milliseconds since the epoch and shown as month-day hour:minute
            // in the device's zone; a non-numeric value throws NumberFormatException here.
            SimpleDateFormat formatDate = new SimpleDateFormat("MM-dd HH:mm");
            String time = formatDate.format(new Date(Long.valueOf(myCommentInfo.getCreated())));
            holder.timeTv.setText(time);


            return view;
        }
    }

    class Holder {
        public TextView titleTv;
        public TextView timeTv;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position also counts the refreshable ListView's header row, so the first
        // comment arrives as 1 and maps to index 0.
        MyCommentInfo info = list.get(i - 1);
        if (info == null || info.getFrom() == null) {
            return;
        }

        if (info.getFrom().equals("1")) {
            Intent detailIntent = new Intent(this, CommentDetailActivity.class);
            // A pid of "0" marks a top-level comment, so its own id opens the thread; a reply
            // opens its parent's thread.
            if (info.getPid().equals("0")) {
                detailIntent.putExtra("pid", info.getId());
            } else {
                detailIntent.putExtra("pid", info.getPid());
            }
            detailIntent.putExtra("cuserid", UserInfoUtils.getUserID(InnerAPI.context));
            startActivityForResult(detailIntent, REQUEST_COMMENT_MODIFY);

        } else if (info.getFrom().equals("2")) {

        }

    }

    @Override
    public void loadListData() {
        getCommentsData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_COMMENT_MODIFY) {
            getCommentsData();
        }
    }

    private void getCommentsData() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // A null model throws inside the try below and leaves `tempList` unchanged.
                ParseModel model = AnswerDataManager.getCommentsData(MyCommentsActivity.this);
                try {
                    Gson gson = new Gson();
                    tempList = gson.fromJson(model.getResult(), new TypeToken<List<MyCommentInfo>>() {
                    }.getType());
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Always stops the refresh animation and hides the empty view; the list is only
                // replaced when `tempList` is non-null, and the adapter is notified either way.
                listView.onRefreshComplete();
                nomessageView.setVisibility(View.GONE);
                if (tempList != null) {
                    // An empty result shows the no-message header while the list is cleared.
                    if (tempList.size() == 0) {
                        nomessageView.setVisibility(View.VISIBLE);
                        listView.addHeader(nomessageView);
                    }

                    list.clear();
                    list.addAll(tempList);

                    refreshListViewUtils.setLoadDataFlag(true);
                }
                adapter.notifyDataSetChanged();
                super.onPostExecute(aVoid);
            }
        };
        task.execute();
    }
}
