/*
 * Searches songs by the text in the input box and shows the results in a pull-to-refresh list, one
 * page per request. Editing the text or pressing search resets to page 1 and empties the list.
 * Pull-down reloads page 1, and pull-up fetches the next page. Each request runs in an AsyncTask
 * that parses the server's JSON into RecordSongInfo, and only the newest request's result, matched
 * against the current text, is merged into the shared list the adapter draws. Tapping a row opens
 * song details, and its start button opens the recorder.
 */
package com.weltavia.wheat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.weltavia.wheat.model.RecordSongInfo;
import com.weltavia.wheat.model.SearchSongInfo;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordSearchActivity extends BaseActivity {
    PullToRefreshListView listView;
    EditText input;
    View cancleView;
    /**
     * Page number the next request asks for; it is set to 1 for a fresh search and raised by one
     * after each full page, so pull-up fetches the page after the last one loaded.
     */
    int page;
    /**
     * Rows shown by the adapter; they are changed only on the main thread, by the listeners and by
     * onPostExecute.
     */
    List<SearchSongInfo> list = new ArrayList<>();

    MyAdapter adapter;

    /**
     * Set by a pull-down so that the next accepted result replaces the list instead of appending
     * to it.
     */
    boolean isRefresh;

    /** Page in use before a pull-down, restored if that refresh brings no page. */
    int pageBeforeRefresh;

    /** Number of the latest request; only its result is applied. */
    int searchSeq;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        View view = View.inflate(context, R.layout.record_search_activity_layout, null);
        addViewToContainer(view);
        // The base activity's top bar is hidden; this screen is closed through its own cancel view
        // instead.
        topBaseLayout.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        input = (EditText) findViewById(R.id.input);
        cancleView = findViewById(R.id.cancle);
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard, so both it and the soft
                // keyboard's search key start a search. Returning true consumes every editor
                // action, including ones not handled here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    page = 1;
                    loadData(input.getText().toString());
                    closeKeybord();
                    // The list is emptied at once, before the async result arrives, so old rows
                    // are not shown while the new search runs.
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one that empties the box, starts a new page-1 search; with
                // fast typing several requests overlap, and the sequence check in onPostExecute
                // keeps only the last.
                page = 1;
                loadData(input.getText().toString());
                list.clear();
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                isRefresh = true;
                // Saved so a failed refresh can go back to the page that pull-up would fetch next;
                // page 3 stays 3 instead of dropping to 1.
                pageBeforeRefresh = page;
                page = 1;
                loadData(input.getText().toString());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Uses page as left by the last full result, so there is no reset here.
                loadData(input.getText().toString());
            }
        });

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListeners() {

    }


    /**
     * 收起键盘
     */
    public void closeKeybord() {
        // Hides the soft keyboard bound to the input's window, so the results are not covered
        // after an explicit search.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private void loadData(final String text) {
        // Incremented on the main thread before the task starts; the captured seq identifies this
        // request.
        final int seq = ++searchSeq;
        new AsyncTask<Void, Void, RecordSongInfo>() {

            @Override
            protected RecordSongInfo doInBackground(Void... params) {
                RecordSongInfo models = null;
                try {
                    // page is read here on the worker thread when the task runs, not when loadData
                    // was called.
                    ParseModel model = MusicDataManager.searchSong(getApplication(), text, page);
                    // A null response, any code other than 200, or an exception below leaves
                    // models null, which onPostExecute treats as no page.
                    if (model != null && "200".equals(model.getCode())) {
                        //解析歌曲列表
                        String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json, RecordSongInfo.class);
                    }
                } catch (Exception e) {
                    LoggerUtils.d("devlog", "message: " + e.getMessage());
                }
                return models;
            }

            @Override
            protected void onPostExecute(RecordSongInfo model) {
                // Skips all UI work once the activity is closing.
                if (isFinishing()) {
                    return;
                }
                // Results for text the user has since changed are discarded, so fast typing cannot
                // mix lists. Only the latest request's result is applied.
                if(seq != searchSeq || !input.getText().toString().equals(text)){
                   return;
                }
                // Stops the pull spinner after pull-down, pull-up and plain searches alike.
                listView.onRefreshComplete();
                if (isRefresh) {
                    // A successful refresh drops the old rows just before the page-1 rows are
                    // appended.
                    if (model != null) {
                        list.clear();
                    } else {
                        page = pageBeforeRefresh;
                    }
                    isRefresh = false;
                }
                if(model != null){
                    List<SearchSongInfo> tempList = model.list;
                    if(tempList != null && tempList.size() >= 0){
                        list.addAll(tempList);
                        // A page shorter than limit is taken as the last one, so pull-up is
                        // switched off; a full page advances page and allows both pulls. With
                        // limit 20, a first page of 20 rows sets page to 2, and a following page
                        // of 7 rows is appended with page left at 2 and only pull-down allowed.
                        if(tempList.size() < model.limit){
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else{
                            page++;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Binds list rows to the song item layout, recycling views through a ViewHolder stored in each
     * view's tag.
     */
    class MyAdapter extends BaseAdapter{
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = View.inflate(getApplicationContext(), R.layout.listview_item_music_list,null);
                viewHolder = new ViewHolder();
                viewHolder.iv_music_icon = (ImageView) convertView.findViewById(R.id.iv_music_icon);
                viewHolder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_music_name);
                viewHolder.tv_make_score = (TextView) convertView.findViewById(R.id.tv_make_score);
                viewHolder.tv_music_author = (TextView) convertView.findViewById(R.id.tv_music_author);
                viewHolder.tv_song_num = (TextView) convertView.findViewById(R.id.tv_song_num);
                viewHolder.tv_start_song = (TextView) convertView.findViewById(R.id.tv_start_song);
                convertView.setTag(viewHolder);
            } else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final SearchSongInfo listItemModel = list.get(position);
            viewHolder.tv_music_name.setText(listItemModel.name);
            // sing_num is turned into a string and inserted into the music_song_num_format
            // resource.
            viewHolder.tv_song_num.setText(String.format(getString(R.string.music_song_num_format),""+listItemModel.sing_num));

            ImageLoaderUtils.getinstance(getApplication()).getImage(viewHolder.iv_music_icon, listItemModel.thumb,null,1);
            // Visibility is set both ways because a recycled row may carry an author view hidden
            // for an earlier item.
            if(TextUtils.isEmpty(listItemModel.artist)){
                viewHolder.tv_music_author.setVisibility(View.GONE);
            } else{
                viewHolder.tv_music_author.setVisibility(View.VISIBLE);
                viewHolder.tv_music_author.setText(listItemModel.artist);
            }

            // Listeners are set again on every bind, so a recycled row opens the song it now
            // shows, not the one it was first built for.
            viewHolder.tv_start_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter's own index (no header offset), so every row opens the recorder.
                    if (position >= 0) {
                        // Passes the song's id, name and thumb to the recorder screen as extras.
                        Intent intent = new Intent(getApplication(), SongRecordActivity.class);
                        intent.putExtra("song_id", listItemModel.id);
                        intent.putExtra("song_name", listItemModel.name);
                        intent.putExtra("music_img", listItemModel.thumb);
                        startActivity(intent);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen receives only the song id.
                    Intent i = new Intent(context, SongInfoActivity.class);
                    i.putExtra("song_id",listItemModel.id);
                    startActivity(i);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    class ViewHolder{
        ImageView iv_music_icon;
        TextView  tv_make_score;
        TextView tv_music_name;
        TextView tv_music_author;
        TextView tv_song_num;
        TextView  tv_start_song;
    }
}
