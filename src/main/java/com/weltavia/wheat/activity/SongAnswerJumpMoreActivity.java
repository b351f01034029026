/*
 * Shows a paged, pull-to-refresh list of songs that match a keyword passed in the launching Intent
 * under KEY_WORD, and opens SongRecordActivity for a tapped song. loadData runs a background task
 * that asks MusicDataManager for page `page` at 10 items per page, parses the JSON with Gson, and
 * then on the main thread adds the songs to the shared `list` that MyAdapter draws. A pull-down
 * sets isRefresh and resets page to 1, so the next result replaces the list; a pull-up fetches the
 * next page. onPostExecute uses listView and adapter, so initView must have run before any load
 * completes.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.albetia.utils.tools.LoggerUtils;
import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SearchSongInfo;
import com.weltavia.wheat.model.SongSearchByKeyWordListInfo;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class SongAnswerJumpMoreActivity extends BaseActivity {

    PullToRefreshListView listView;

    /**
     * Holds the rows the adapter draws. It is changed only in onPostExecute, on the main thread,
     * and is always followed by notifyDataSetChanged.
     */
    List<SearchSongInfo> list = new ArrayList<SearchSongInfo>();
    MyAdapter adapter;
    /**
     * Set by a pull-down and cleared by the next onPostExecute, which empties the list before
     * adding that result.
     */
    boolean isRefresh;
    /**
     * Page number sent with each request, starting at 1. It goes up only after a full page of 10
     * arrives, so it always points at the next page to fetch.
     */
    int page = 1;

    /**
     * Intent extra key whose string value is the search keyword read on each load.
     */
    public static final String KEY_WORD = "KEY_WORD";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    protected void initView() {
        View v = View.inflate(context, R.layout.song_answer_jump_more_activity_layout, null);
        addViewToContainer(v);
        topBaseLayout.setVisibility(View.VISIBLE);
        titleBaseTextView.setText(R.string.music_answer_jump_more);
        moreBaseLayout.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The list's position 0 is treated as a non-data row, and position n maps to list
                // index n-1; for example, tapping position 3 opens the song at list.get(2).
                if (position != 0) {
                    Intent intent = new Intent(getApplication(), SongRecordActivity.class);
                    intent.putExtra("song_id", list.get(position - 1).id);
                    intent.putExtra("song_name", list.get(position - 1).name);
                    intent.putExtra("music_img", list.get(position - 1).thumb);
                    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                // Going back to page 1 makes the reload start from the first page. isRefresh makes
                // its result replace the old rows instead of being added after them.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No page change here: after a full page, page already holds the next number.
                loadData();
            }
        });
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListeners() {

    }

    private void loadData() {
        new AsyncTask<Void, Void, SongSearchByKeyWordListInfo>() {
            @Override
            protected SongSearchByKeyWordListInfo doInBackground(Void... params) {
                // The keyword is read again on every load and passed through unchanged, even when
                // it is null.
                String text = getIntent().getStringExtra(KEY_WORD);
                SongSearchByKeyWordListInfo models = null;
                try {
                    // The page is read on the background thread at request time, so it uses
                    // whatever value the last completed load left.
                    ParseModel model = MusicDataManager.getSongListByWord(text, page,
                            10);

                    // Only a result code of "200" is parsed. A null model, any other code or an
                    // exception leaves models null.
                    if (model != null && "200".equals(model.getCode())) {
                        String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json, SongSearchByKeyWordListInfo.class);
                    }

                } catch (Exception e) {
                    // Failures are logged and swallowed, so the caller sees only a null result.
                    LoggerUtils.d("wheat_log", "message: " + e.getMessage());
                }
                return models;
            }

            @Override
            protected void onPostExecute(SongSearchByKeyWordListInfo model) {
                // If the activity is finishing, the whole UI update is skipped.
                if (!isFinishing()) {
                    // The refresh indicator is stopped whether or not the load succeeded.
                    listView.onRefreshComplete();
                    // The clear runs before the null check. A refresh whose load returns null
                    // therefore leaves the list empty.
                    if (isRefresh) {
                        list.clear();
                        isRefresh = false;
                    }
                    if (model != null) {
                        List<SearchSongInfo> tempList = model.list;

                        // Any non-null page is added, even an empty one.
                        if (tempList != null && tempList.size() >= 0) {
                            list.addAll(tempList);
                            // A short page ends paging: 7 items leaves page unchanged and allows
                            // only pull-down, while 10 items moves page from 1 to 2 and enables
                            // pull-up as well.
                            if (tempList.size() < 10) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                page++;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }

                    // Called on every path, so a cleared list also shows on screen.
                    adapter.notifyDataSetChanged();
                }

            }
        }.execute();


    }


    /**
     * Draws rows straight from `list`. getItem returns null, so callers read `list` themselves, as
     * onItemClick does.
     */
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
            ViewHolder viewHolder;
            // Inflates and looks up child views only for a new row. Recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.listview_item_music_list, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_music_icon = (ImageView) convertView.findViewById(R.id.iv_music_icon);
                viewHolder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_music_name);
                viewHolder.tv_make_score = (TextView) convertView.findViewById(R.id.tv_make_score);
                viewHolder.tv_music_author = (TextView) convertView.findViewById(R.id.tv_music_author);
                viewHolder.tv_song_num = (TextView) convertView.findViewById(R.id.tv_song_num);
                viewHolder.tv_start_song = (TextView) convertView.findViewById(R.id.tv_start_song);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SearchSongInfo listItemModel = list.get(position);
            viewHolder.tv_music_name.setText(listItemModel.name);
            // The numeric sing_num is turned into a string and put into the music_song_num_format
            // resource.
            viewHolder.tv_song_num.setText(String.format(getString(R.string.music_song_num_format), listItemModel.sing_num + ""));
            ImageLoaderUtils.getinstance(getApplication()).getImage(viewHolder.iv_music_icon, listItemModel.thumb, null, 1);
            viewHolder.tv_music_author.setText(listItemModel.artist);
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so getView avoids repeated findViewById calls.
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
