/*
 * Shows one tab of paged song lists: hot, newest or guest, chosen by the tab key in its arguments.
 * Each fetch requests a page of 10 on a worker thread and posts the outcome to handler. The
 * handler, on the thread that created it, merges rows into data, which the adapter shows by
 * reference. Pull-down reloads from page 1 and pull-up requests the next page. Tapping a row opens
 * song details, and the adapter's start button opens recording.
 */
package com.weltavia.wheat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.SongInfoActivity;
import com.weltavia.wheat.activity.SongRecordActivity;
import com.weltavia.wheat.adapter.MusicListAdapter;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.MusicListItemModel;
import com.weltavia.wheat.model.MusicListModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐  最新  明星演唱会歌曲fragment
 */

public class MusicSubSelectSubFragment extends HHBaseDataFragment implements LoadingLayout.OnClickCallbackListener {


    /**
     * Values of Message.what passed from getMusicList to handler.
     */
    public final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int GET_DATA = 2;
    public static final String EXTRAS_CLASS_STRING = "CLASS_STRING";
    public static final String CLASS_STRING_HOT = "CLASS_STRING_HOT";
    public static final String CLASS_STRING_NEW = "CLASS_STRING_NEW";
    public static final String CLASS_STRING_GUEST = "CLASS_STRING_GUEST";

    LoadingLayout loadinglayout;
    private PullToRefreshListView list_view;
    /**
     * Next page to request. It starts at 1, is reset to 1 by pull-down and is increased after each
     * GET_DATA message.
     */
    private int pageIndex=1;
    private String mTabString;
    private MusicListAdapter mMusicListAdapter;
    /**
     * Size of the last page received. It is set on the worker thread and read in handler to decide
     * whether more pages can be pulled.
     */
    private int pageCount = 0;
    private int visibleCount = 0;
    private MusicListModel mMusicListModel;
    /**
     * True while a pull gesture is loading, so the full-screen loading state is skipped. Every
     * handled message clears it.
     */
    private boolean isRefresh=false;
    private List<MusicListItemModel> data=new ArrayList<>();

    /**
     * Runs on the looper of the thread that created the fragment. All changes to data and the
     * adapter happen here, not on the fetch thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded() && list_view == null) {
                return;
            }
            // Every outcome ends the pull indicator and any progress dialog before the cases
            // below.
            list_view.onRefreshComplete();
            dismissProgressDialog();
            switch (msg.what) {
                case NET_ERROR:
                    isRefresh=false;
                    // getMusicList always sends arg1 as 0, so a failure swaps the list for the
                    // failed-load view, whose retry calls onLoadFailedCallback.
                    if (msg.arg1 == 0) {
                        loadinglayout.onLoadFailed(loadinglayout, list_view);
                        ToastUtils.getInstance().showToast(context, R.string.net_error);
                    } else {
                        ToastUtils.getInstance().showToast(context, R.string.net_error);
                    }
                    break;
                case GET_ERROR:
                    isRefresh=false;
                    if (msg.arg1 == 0) {
                        loadinglayout.onLoadFailed(loadinglayout, list_view);
                    } else {
                        ToastUtils.getInstance().showToast(context, R.string.net_error);
                    }
                    break;
                case GET_DATA:
                    isRefresh=false;
                    loadinglayout.onLoadSuccess(loadinglayout, list_view);
                    if (msg.obj != null) {
                        // arg2 is 1 only for page 1, so a fresh load replaces the rows while later
                        // pages append.
                        if (msg.arg2 == 1) {
                            data.clear();
                        }
                        data.addAll((List<MusicListItemModel>) msg.obj);
                    }
                    mMusicListAdapter.notifyDataSetChanged();
                    if (mMusicListAdapter.getCount() == 0) {
                        ToastUtils.getInstance().showToast(context, R.string.no_data);
                    }
                    //如果每次请求都小于十个就不让它在上啦了
                        if (pageCount < 10) {
                            list_view.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        } else {
                            list_view.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        // Example: page 1 returns 10 songs, so data holds 10, pull-up stays
                        // enabled and pageIndex becomes 2. Page 2 then returns 4 songs, so data
                        // holds 14, only pull-down remains and pageIndex becomes 3.
                        pageIndex++;
                    break;
            }
        }
    };


    @Override
    protected void initListeners() {
        loadinglayout.setonClickCallbackListener(this);
        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh=true;
                // Pull-down restarts from page 1, which makes handler clear the old rows. Pull-up
                // keeps pageIndex.
                pageIndex = 1;
                getMusicList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh=true;
                getMusicList();
            }
        });

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), SongInfoActivity.class);
                // The row data index is one less than the position here. Position 1 maps to data
                // item 0.
                int seletd=position-1;
                i.putExtra("song_id", data.get(seletd).getId());
                startActivity(i);
            }
        });

    }

    @Override
    protected void initValues() {
        // The adapter keeps this same list instance, so handler only mutates data and calls
        // notifyDataSetChanged.
        mMusicListAdapter = new MusicListAdapter(context, data);
        mMusicListAdapter.setItemStartClick(new MusicListAdapter.ItemStartClick() {
            @Override
            public void click(MusicListItemModel model) {
                //按钮点击
                Intent i = new Intent(getContext(), SongRecordActivity.class);
                i.putExtra("song_id",model.getId());
                i.putExtra("song_name",model.getName());
                i.putExtra("music_img",model.getThumb());
                startActivity(i);
            }
        });
        list_view.setAdapter(mMusicListAdapter);
        // First fetch for this tab. It needs list_view and loadinglayout, which initView binds.
        getMusicList();
    }

    @Override
    protected void initView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_music_sub_select_sub, null);
        list_view = (PullToRefreshListView) view.findViewById(R.id.list_view);
        loadinglayout = (LoadingLayout) view.findViewById(R.id.loadinglayout);
        list_view.setMode(PullToRefreshBase.Mode.BOTH);
        addViewToContainer(view);
        Bundle bundle = getArguments();
        // The tab key set by MusicSubSelectFragment.generaterSubFragment. It picks the endpoint in
        // getMusicList.
        mTabString = bundle.getString(EXTRAS_CLASS_STRING);
        topBaseLayout.setVisibility(View.GONE);//隐藏上面的东西
    }

    @Override
    public void onResume() {
        super.onResume();
        this.onFirstLoadSuccess();
    }


    @Override
    protected void onReloadData() {

    }

    @Override
    public void onLoadFailedCallback() {
        // Retry from the failed-load view. isRefresh is false here, so the full loading state
        // shows again.
        getMusicList();
    }


    private void getMusicList() {
        // Loads not started by a pull gesture (first load and retry) show the full loading view.
        // Pull gestures rely on their own indicator.
        if (!isRefresh) {
            loadinglayout.onLoadding(loadinglayout, list_view);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                ParseModel model = null;

                // A key matching none of the three tabs leaves model null, which is reported below
                // as NET_ERROR.
                if(mTabString.equals(CLASS_STRING_HOT)){
                    //最热
                    model = MusicDataManager.getHotestList(context, 10, pageIndex);
                }else if(mTabString.equals(CLASS_STRING_NEW)){
                     //最新
                    model = MusicDataManager.getNewestList(context, 10, pageIndex);
                }else if(mTabString.equals(CLASS_STRING_GUEST)){
                    //嘉宾
                    model = MusicDataManager.getGuestList(context, 10, pageIndex);
                }

                Message msg = handler.obtainMessage();
                if (model != null) {
                    // A reply whose code is not "200" is reported as NET_ERROR, the same as no
                    // reply at all.
                    if (model.getCode().equals("200")) {
                        mMusicListModel = ModelUtil.getModel(MusicListModel.class, model.getResult(), false);
                        if (null != mMusicListModel && mMusicListModel.getList() != null) {
                            // Only page 1 sets arg2, telling handler to replace rather than
                            // append.
                            if (pageIndex == 1) {
                                msg.arg2 = 1;
                                msg.obj = mMusicListModel.getList();
                            } else {
                                msg.obj = mMusicListModel.getList();
                            }
                            // A full page of 10 keeps pull-up enabled in handler. Anything shorter
                            // turns it off.
                            pageCount = mMusicListModel.getList().size();
                        } else {
                            // A "200" reply with no list still sends GET_DATA with no rows. data
                            // is left unchanged and pull-up is disabled, but pageIndex still
                            // advances.
                            pageCount = 0;
                        }
                        msg.what = GET_DATA;
                    } else {
                        msg.what = NET_ERROR;
                    }
                } else {
                    msg.what = NET_ERROR;
                }
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

}
