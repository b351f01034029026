/*
 * Lists the records ranked for one song, taking the sort order and song id from the fragment
 * arguments. onCreateView inflates the layout once, attaches the adapter and loads data, and
 * pull-down refresh resets page to 1 and loads again. Loading runs in an AsyncTask whose result
 * either fills the shared list or shows a message row. A tap on a row opens RecordCommentActivity
 * for that record, and because the click handler casts to SongInfoActivity for the song name, the
 * host must be that activity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.RecordCommentActivity;
import com.weltavia.wheat.activity.SongInfoActivity;
import com.weltavia.wheat.adapter.SongBroadAdapter;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.model.SongRank;
import com.weltavia.wheat.model.SongRankS;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲排行页面
 */

public class SongBroadFragment extends Fragment{

    String order;
    String songId;
    View view;
    PullToRefreshListView listView;
    List<SongRank> list = new ArrayList<>();
    SongBroadAdapter adapter;
    View headerView;
    int page = 1;
    boolean isRefresh;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused; a reused view is first detached from its old
        // parent, because a view may have only one parent.
        if (view == null){
            view = View.inflate(getContext(), R.layout.song_broad_fragment_layout,null);
            initView();
            order = getArguments().getString("order");
            songId = getArguments().getString("song_id");
            // The adapter is attached before loadData, because onPostExecute calls
            // notifyDataSetChanged on it.
            adapter = new SongBroadAdapter(getActivity(),list);
            listView.setAdapter(adapter);
            loadData();
        }else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null){
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(){
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions before the first row belong to list headers, so they are skipped.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                // The bounds check also skips taps that fall outside the list rows. For example,
                // with one header, position 3 maps to row 2.
                if (index >= 0 && index < list.size()){
                    SongRank sr = list.get(index);
                    RecordInfo info = new RecordInfo();
                    info.id = sr.record_id;
                    info.name = sr.nickname;
                    info.thumb = sr.avatar;
                    // The record id, nickname and avatar come from the row; the song name comes
                    // from the host activity.
                    info.songName = ((SongInfoActivity)getActivity()).getSongName();
                    Intent intent = new Intent(getActivity(),RecordCommentActivity.class);
                    intent.putExtra("record_info",info);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(){
        new AsyncTask<Void, Void, SongRankS>() {
            @Override
            protected SongRankS doInBackground(Void... params) {
                // Any exception in the request or parsing is swallowed and leaves null, as does a
                // non-200 code; onPostExecute shows the error row for null.
                SongRankS models = null;

                try {
                    ParseModel model = MusicDataManager.getKTVMusicsRank(order,  page + "", songId);
                    if (model != null && "200".equals(model.getCode())) {
                        String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json, SongRankS.class);
                    }
                } catch (Exception e) {
                }
                return models;
            }

            @Override
            protected void onPostExecute(SongRankS model) {
                // The refresh indicator is stopped on every result. The list is emptied only for a
                // refresh, and an empty or missing lists field shows the no-data row instead of
                // adding rows.
                listView.onRefreshComplete();
                if(model != null) {
                    if (isRefresh) {
                        list.clear();
                    }
                    List<SongRank> sm = model.lists;
                    if(sm != null && sm.size() > 0) {
                        list.addAll(sm);
                        deleteNoDataView();
                    }else {
                        showNoDataView();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showErrorDataView();
                }
            }
        }.execute();
    }

    /**
     * 展示无数据页面
     */
    private void showNoDataView(){
        // One header view is inflated on first use and shared by the no-data and error messages.
        // Removing it before adding it keeps it from appearing twice.
        if(headerView == null) {
            headerView = View.inflate(getActivity(), R.layout.no_data_layout, null);
        }
        listView.getRefreshableView().removeHeaderView(headerView);
        ((TextView)headerView.findViewById(R.id.no_data_text)).setText(R.string.no_data);
        listView.addHeader(headerView);
    }

    /**
     * 展示错误页面
     */
    private void showErrorDataView() {
        if(headerView == null) {
            headerView = View.inflate(getActivity(), R.layout.no_data_layout, null);
        }
        listView.getRefreshableView().removeHeaderView(headerView);
        ((TextView)headerView.findViewById(R.id.no_data_text)).setText(R.string.loadding_error_new);

        listView.addHeader(headerView);
    }

    /**
     * 移除无数据页面
     */
    private void deleteNoDataView(){
        // Does nothing until one of the two messages has been shown.
        if(headerView != null) {
            listView.getRefreshableView().removeHeaderView(headerView);
        }
    }
}
