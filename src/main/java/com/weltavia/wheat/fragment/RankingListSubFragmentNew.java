/*
 * Shows one tab of a paged rank list, with a header row holding the current user's own rank.
 * onCreateView inflates the layout once, reads the tab id from the arguments and starts loading
 * page 1. Pull-down refresh and the LoadDataListener callback fetch more pages through
 * getRankList. Each fetch runs on a plain thread: a successful result is posted to the UI thread,
 * and a failure goes to the handler. The shared fields pageIndex, isRefresh and list decide
 * whether rows are replaced or appended, while showLoadding, loadSuccess and showError switch
 * between the loading, error and list views.
 */
package com.weltavia.wheat.fragment;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.SearchListActivity;
import com.weltavia.wheat.adapter.RankListAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.GetPostUtil;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RankListModel;
import com.weltavia.wheat.model.RankModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.PullToRefreshListViewUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RankingListSubFragmentNew extends Fragment implements PullToRefreshListViewUtils.LoadDataListener {

    private static final String TAG = "RankingListSubFragmentN";


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Argument key for the tab id. onCreateView reads it with getInt, so a missing key gives 0,
     * which getTypeStringByTapId maps to today.
     */
    public static final String EXTRAS_CLASS_ID = "CLASS_ID";

    /**
     * Tab id from the arguments. Ids 1 to 4 pick a period; 5 also picks month, but it sends
     * event_text 1 and hides the user header from guests.
     */
    int mTabId;

    public RankingListSubFragmentNew() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns it without
        // reloading; only the first call loads data.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.fragment_sub_ranking_list_new, null);
            initView();
            mTabId = getArguments().getInt(EXTRAS_CLASS_ID);
            if (mTabId == 5) {
                Log.i("jdoe", "11111111");
            }
            pageIndex = 1;
            getRankList(getUrl());
            // Called after getRankList starts its thread. The worker posts its UI update with
            // runOnUiThread, which queues behind this call, so loadSuccess cannot run before the
            // loading view is shown.
            showLoadding();

        } else {
            // A view can have only one parent, so the cached view is detached from its previous
            // container before the framework adds it again.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        return view;
    }


    View view;

    /**
     * Builds the rank list URL for the current tab and page.
     */
    public String getUrl() {
        String type = getTypeStringByTapId(mTabId);
        // The URL joins the period type, a language tag and the page. getRankList uses it only as
        // the key it removes from GetPostUtil.urls; the request itself is built from the type and
        // pageIndex.
        String url = "http://api.example/Interface/Count/rank?" + type + "zh-cn" + pageIndex;
        // Guests, as judged by TryStartToast.isLogin, get their tourist id appended. With no
        // activity attached, the id is left out.
        if (getActivity() != null && !TryStartToast.isLogin(getActivity())) {
            url += TryStartToast.getTouristId(getActivity());
        }
        return url;
    }

    private CircleImageView img_lc_head_image_my;

    private ImageView img_lever_my;

    private TextView tv_lc_rankings_my;

    private TextView tv_lc_nick_name_my;

    private TextView tv_lc_wheat_num_my;

    private TextView tv_lc_wheat_total_level_my;

    private RelativeLayout rl_rank_search;

    /**
     * Sets up the views, adapter and refresh helper. It must run before the first load, because
     * the loading helpers and the response code use what is assigned here.
     */
    private void initView() {
        loaddingErrorView = view.findViewById(R.id.ll_loadding_error);
        loaddingView = view.findViewById(R.id.ll_loadding);
        SimpleDraweeView loaddingImageView = (SimpleDraweeView) (loaddingView.findViewById(R.id.img_layout_loadding));

        Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + SystemUtils.getResourceID(getContext(), "loading_gif", "drawable"));

        DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
        // Kept so that showLoadding, loadSuccess and showError can start and stop the animation;
        // each of them checks it for null.
        animatable = controller.getAnimatable();
        loaddingImageView.setController(controller);

        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        View headerView = View.inflate(getContext(), R.layout.ranking_list_sub_header, null);

        searchEt = (EditText) headerView.findViewById(R.id.et_search_content);
        listView.addHeader(headerView);

        // Both directions start enabled. getRankList narrows this to pull-down only once a short
        // page arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        tv_lc_rankings_my = (TextView) headerView.findViewById(R.id.tv_lc_rankings_my);
        tv_lc_nick_name_my = (TextView) headerView.findViewById(R.id.tv_lc_nick_name_my);
        tv_lc_wheat_num_my = (TextView) headerView.findViewById(R.id.tv_lc_wheat_num_my);
        tv_lc_wheat_total_level_my = (TextView) headerView.findViewById(R.id.tv_lc_wheat_total_level_my);
        img_lc_head_image_my = (CircleImageView) headerView.findViewById(R.id.img_lc_head_image_my);


        rl_rank_search = (RelativeLayout) headerView.findViewById(R.id.rl_rank_search);


        rl_rank_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the search row is forwarded to the search field's click
                // listener, which is set below.
                searchEt.callOnClick();

            }
        });

        img_lever_my = (ImageView) headerView.findViewById(R.id.img_lever_my);
        ll_rank_list_my = headerView.findViewById(R.id.ll_rank_list_my);


        headerView.findViewById(R.id.image_clear_content).setVisibility(View.GONE);


        // Opening search records a Count-search event only for logged-in users, then starts
        // SearchListActivity in every case.
        headerView.findViewById(R.id.et_search_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TryStartToast.isLogin(getActivity())) {
                    AnswerDataManager.doForWheat(getActivity(), "Count-search");
                }

                startActivity(new Intent(getActivity(), SearchListActivity.class));
            }
        });


        adapter = new RankListAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and sets isRefresh, so the success path empties the
                // list before adding the new page.
                pageIndex = 1;
                isRefresh = true;
                getRankList(getUrl());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        refreshListViewUtils = new PullToRefreshListViewUtils(listView);

        // The fragment itself is the listener, so the helper's callback reaches loadListData,
        // which fetches the page held in pageIndex.
        refreshListViewUtils.setLoadDataListener(this);
    }


    View ll_rank_list_my;

    View loaddingErrorView;

    View loaddingView;

    private Animatable animatable;

    /**
     * Shows the loading view, hides the error view and starts the animation; loadSuccess and
     * showError undo this.
     */
    public void showLoadding() {
        loaddingView.setVisibility(View.VISIBLE);
        loaddingErrorView.setVisibility(View.GONE);
        if (animatable != null) {
            animatable.start();
        }
    }

    public void loadSuccess() {
        loaddingView.setVisibility(View.GONE);
        if (animatable != null) {
            animatable.stop();
        }
    }

    public void showError() {
        loaddingView.setVisibility(View.GONE);
        if (animatable != null) {
            animatable.stop();
        }
        loaddingErrorView.setVisibility(View.VISIBLE);
    }


    /**
     * Next page to request. It is reset to 1 on create and on pull-down, and goes up by one after
     * each successful response, so the load after page 1 asks for page 2.
     */
    int pageIndex = 1;

    /**
     * Set by pull-down refresh and cleared once its success or GET_ERROR is handled. The handler
     * uses it to choose between the toast path and the plain error view.
     */
    boolean isRefresh;

    List<RankListModel> list = new ArrayList<>();

    PullToRefreshListView listView;

    RankListAdapter adapter;


    /**
     * Loads one page of the rank list on a background thread.
     *
     * @param url request URL, removed from the pending set once loaded
     */
    public void getRankList(final String url) {
        // Without an attached activity there is no context for the data manager call or the UI
        // updates, so nothing is loaded.
        if (getActivity() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tab 5 sends event_text 1 and every other tab sends 0. The type and pageIndex are
                // read on the worker thread when it runs.
                String type = getTypeStringByTapId(mTabId);
                String event_text = "0";
                if (mTabId == 5) {
                    event_text = "1";
                }
                ParseModel model = AnswerDataManager.getRankList(getActivity(), event_text, type, pageIndex);

                // The URL key is removed whether the request succeeded or not.
                GetPostUtil.urls.remove(url);
                // A message is sent on every path. Its what stays 0 unless the server returned a
                // positive error code or no response came back, and the handler reacts only to
                // GET_ERROR.
                Message msg = handler.obtainMessage();
                if (model != null) {
                    if (model.getCode().equals("200")) {
                        Type type1 = new TypeToken<RankModel>() {
                        }.getType();
                        Gson gson = new MyGsonBuilder().createGson();
                        // Only a 200 code is parsed as a RankModel. The rows and the user header
                        // are then applied on the UI thread, because the views may only be touched
                        // there.
                        final RankModel data = gson.fromJson(model.getResult(), type1);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // The user header below is filled only on page 1, and on tab 5
                                    // only for logged-in users. Otherwise it is hidden on page 1
                                    // and left as it is on later pages.
                                    loadSuccess();
                                    // Current user's own ranking header
                                    if (data.user_rank != null && !"".equals(data.user_rank)
                                            && pageIndex == 1 && (!(mTabId == 5) || TryStartToast.isLogin(getActivity()))) {
                                        try {
                                            // The header fields are set inside a try block, so a
                                            // failure while filling them is printed and the header
                                            // is still made visible.
                                            tv_lc_rankings_my.setText("" + data.user_rank.getRank());
                                            tv_lc_wheat_num_my.setText("" + data.user_rank.getRice());
                                            tv_lc_wheat_total_level_my.setText(String.format(getActivity().getString(R.string.ranking_total_level), "" + data.user_rank.getBest_level()));
                                            tv_lc_nick_name_my.setText(R.string.rank_my_my);
                                            if (!TextUtils.isEmpty(UserInfoUtils.getUserID(getActivity()))) {
                                                ImageLoaderUtils.getinstance(getActivity()).getImage(img_lc_head_image_my, UserInfoUtils.getUserImage(getActivity()), null, 1);
                                            } else {
                                                img_lc_head_image_my.setBackgroundResource(R.mipmap.default_header);
                                            }
                                            // Ranks 1, 2 and 3 get the gold, silvery and copper
                                            // badges; any other rank, say 7, gets green.
                                            if (data.user_rank.getRank() == 1) {
                                                img_lever_my.setBackgroundResource(R.mipmap.gold);
                                            } else if (data.user_rank.getRank() == 2) {
                                                img_lever_my.setBackgroundResource(R.mipmap.silvery);
                                            } else if (data.user_rank.getRank() == 3) {
                                                img_lever_my.setBackgroundResource(R.mipmap.copper);
                                            } else {
                                                img_lever_my.setBackgroundResource(R.mipmap.green);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ll_rank_list_my.setVisibility(View.VISIBLE);
                                    } else {
                                        if (pageIndex == 1) {
                                            ll_rank_list_my.setVisibility(View.GONE);
                                        }
                                    }
                                    // isRefresh is cleared here, so it is reset even when
                                    // rank_list is null. A refresh always has pageIndex 1, so the
                                    // page-1 check below would also empty the list.
                                    if (isRefresh) {
                                        isRefresh = false;
                                        list.clear();
                                    }



                                    if(data.rank_list != null){
                                        refreshListViewUtils.setLoadDataFlag(true);
                                        if (pageIndex == 1) {
                                            list.clear();
                                        }
                                        list.addAll(data.rank_list.getList());
                                        // A page shorter than 25 rows, for example 12, switches
                                        // the list to pull-down only. A response with no rank_list
                                        // switches it back to both directions.
                                        if (data.rank_list.getList().size() < 25) {
                                            listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                        }
                                    }else {
                                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                                    }

                                    listView.onRefreshComplete();
                                    adapter.notifyDataSetChanged();
                                    // pageIndex advances on every successful response, including
                                    // one whose rank_list was null.
                                    pageIndex++;
                                }
                            });
                        }
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                        // The ErrorModel is carried in msg.obj, but the handler only looks at
                        // msg.what.
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                    }
                } else {
                    msg.what = GET_ERROR;
                }
                handler.sendMessage(msg);
            }


        }).start();

    }

    private RankModel data;
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. The worker thread in getRankList sends to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has lost its activity are dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case GET_ERROR:
                    // Only a failed pull-down refresh shows the error view and a toast. Otherwise
                    // the refresh indicator is stopped, and a failed first load shows the error view.
                    if (isRefresh) {
                        showError();
                        isRefresh = false;
                        TipUtils.showToast(getActivity(), R.string.net_error);
                        listView.onRefreshComplete();
                    } else {
                        if (loaddingView.getVisibility() == View.VISIBLE) {
                            showError();
                        }
                        listView.onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    EditText searchEt;

    private PullToRefreshListViewUtils refreshListViewUtils;

    /**
     * Maps the tab id to the rank period type sent to the server.
     */
    private String getTypeStringByTapId(int tabId) {
        // Unknown ids, including the 0 from a missing argument, fall back to today. Tabs 2 and 5
        // both map to month.
        String type = "today";
        switch (tabId) {
            case 1:
                type = "today";
                break;
            case 2:
                type = "month";
                break;
            case 3:
                type = "year";
                break;
            case 4:
                type = "all";
                break;
            case 5:
                type = "month";
                break;
            default:
                break;
        }
        return type;
    }


    @Override
    public void loadListData() {
        // Fetches the page held in pageIndex, which a successful load has already moved past the
        // last page it loaded.
        getRankList(getUrl());
    }
}
