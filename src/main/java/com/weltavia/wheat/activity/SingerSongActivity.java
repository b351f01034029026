/*
 * Lists one singer's songs page by page, with pull-to-refresh. onCreate reads the singer id and
 * name from the intent, enables pulling both ways and starts loadData. Each load fetches page
 * pager on a background thread, clears list on page 1, appends the rows, advances pager and
 * notifies the adapter. Pull down restarts from page 1, pull up fetches the next page, and
 * LoadingLayout's retry callback repeats the request. Tapping a row opens the song's info page,
 * and a row's start button opens the recording screen.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SingerSongModel;
import com.weltavia.wheat.model.SingerSongModels;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class SingerSongActivity extends NewBaseActivity implements View.OnClickListener, LoadingLayout.OnClickCallbackListener {
    PullToRefreshListView listView;
    LoadingLayout loadinglayout;
    TextView titleTv;
    /**
     * Next page to request, starting at 1. It advances after every response that has a list.
     */
    int pager = 1;
    List<SingerSongModel> list = new ArrayList<>();
    SingerSongAdapter adapter;
    /**
     * Singer id from the "singer_id" extra, sent with every page request.
     */
    String singerId;
    /**
     * Set by either pull and not cleared anywhere in this class. While it is true, loadData skips
     * the loading view and a null result does not show the failure view.
     */
    boolean isRefresh;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singer_song_activity_layout);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        loadinglayout = (LoadingLayout) findViewById(R.id.loadinglayout);
        titleTv = (TextView) findViewById(R.id.tv_base_top_title);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);
        singerId = getIntent().getStringExtra("singer_id");
        String title = getIntent().getStringExtra("singer");
        titleTv.setText(title);

        // Both pulls are on at first; onPostExecute narrows this to pull-down only when a page
        // comes back short.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Resetting pager to 1 makes the next successful result replace list instead of
                // appending to it.
                pager = 1;
                isRefresh = true;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull up keeps pager, which already points at the page after the last one loaded.
                isRefresh = true;
                loadData();
            }
        });

        loadinglayout.setonClickCallbackListener(this);
        // The adapter is assigned just below. onPostExecute runs later on the UI thread, after
        // onCreate returns, so it finds adapter set.
        loadData();
        adapter = new SingerSongAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SingerSongActivity.this, SongInfoActivity.class);
                // the pull-to-refresh header takes position 0
                intent.putExtra("song_id", list.get(i - 1).id);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_top_back:
                finish();
                break;
        }
    }

    private void loadData() {
        if (!isRefresh) {
            loadinglayout.onLoadding(loadinglayout, listView);
        }

        new AsyncTask<Void, Void, SingerSongModels>() {
            @Override
            protected SingerSongModels doInBackground(Void... params) {
                SingerSongModels models = null;
                try {
                    // pager is read when the background work runs and is sent as a string; any
                    // exception in the request or parse yields null.
                    ParseModel model = MusicDataManager.getSingerMusicsList(singerId, "" + pager);
                    if (model != null && "200".equals(model.getCode())) {
                        String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json, SingerSongModels.class);
                    }

                } catch (Exception e) {

                }
                return models;
            }

            @Override
            protected void onPostExecute(SingerSongModels models) {
                listView.onRefreshComplete();
                // A null result leaves the list and pager as they are, so the next pull or retry
                // asks for the same page. Without a pull it shows the failure view.
                if (models != null) {
                    // Page 1 replaces the list, so a pull-down refresh drops the older pages.
                    if (pager == 1) {
                        list.clear();
                    }
                    if (models != null && models.list != null) {
                        if (models.list.size() > 0) {
                            list.addAll(models.list);
                        }
                        // a short page means there is nothing more to load
                        if (models.list.size() < 10) {
                            // For example, a page of 7 rows turns pull-up off, while 10 or more
                            // rows keep both directions.
                            listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        loadinglayout.onLoadSuccess(loadinglayout, listView);
                        // pager moves on only after a page with a list, so after pages 1 and 2
                        // load it holds 3.
                        pager++;
                    } else {
                        // A response without a list shows the failure view and leaves pager
                        // as it is.
                        loadinglayout.onLoadFailed(loadinglayout, listView);
                    }
                    // Runs for any non-null result, including one without a list, so the rows
                    // shown match list.
                    adapter.notifyDataSetChanged();
                } else if (!isRefresh) {
                    loadinglayout.onLoadFailed(loadinglayout, listView);
                }
            }
        }.execute();
    }

    @Override
    public void onLoadFailedCallback() {
        // Retry from the failure view reloads the same page, since a failed load did not advance
        // pager.
        loadData();
    }


    /**
     * Rows read list directly; getItem returns null and the item id is just the position.
     */
    class SingerSongAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = View.inflate(SingerSongActivity.this, R.layout.listview_item_music_list, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_music_icon = (ImageView) view.findViewById(R.id.iv_music_icon);
                viewHolder.tv_music_name = (TextView) view.findViewById(R.id.tv_music_name);
                viewHolder.tv_make_score = (TextView) view.findViewById(R.id.tv_make_score);
                viewHolder.tv_music_author = (TextView) view.findViewById(R.id.tv_music_author);
                viewHolder.tv_song_num = (TextView) view.findViewById(R.id.tv_song_num);
                viewHolder.tv_start_song = (TextView) view.findViewById(R.id.tv_start_song);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final SingerSongModel listItemModel = list.get(i);
            ImageLoaderUtils.getinstance(getApplicationContext()).getImage(viewHolder.iv_music_icon, listItemModel.getThumb(), null, 1);
            viewHolder.tv_music_name.setText(listItemModel.getName());
            viewHolder.tv_song_num.setText(String.format(getString(R.string.music_song_num_format), listItemModel.getSing_num()));
            // When getArtist is empty, the author text falls back to the aritst field.
            if (!TextUtils.isEmpty(listItemModel.getArtist())) {
                viewHolder.tv_music_author.setText(listItemModel.getArtist());
            } else {
                viewHolder.tv_music_author.setText(listItemModel.aritst);
            }

            // The listener is reset on every bind, so a recycled row starts the song now at its
            // position and not the one it showed first.
            viewHolder.tv_start_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSong(listItemModel);
                }
            });

            return view;
        }
    }

    /**
     * Passes the model's id, name and thumbnail to SongRecordActivity as extras.
     */
    private void startSong(SingerSongModel model) {
        Intent i = new Intent(this, SongRecordActivity.class);
        i.putExtra("song_id", model.id);
        i.putExtra("song_name", model.name);
        i.putExtra("music_img", model.thumb);
        startActivity(i);
    }

    /**
     * Caches one row's child views; getView stores it as the row's tag.
     */
    class ViewHolder {
        ImageView iv_music_icon;
        TextView tv_music_name;
        TextView tv_make_score;
        TextView tv_music_author;
        TextView tv_song_num;
        TextView tv_start_song;
    }
}
