/*
 * Shows one tab of a paged ranking list, with a header row for the current user's own rank and a
 * search box. Pull-down, reload, the delayed first load in startLoading and the footer pull all go
 * through getRankList. It fetches a page on a worker thread, parses it into the shared data field
 * and tempList, fills the user row on the UI thread, and posts a message to handler. The handler
 * ends the pull spinner and either reports an error or passes the model to setValueByModel, which
 * replaces or appends rows and resizes the ListView. pageIndex, pageCount and isRefresh are shared
 * state that these steps read and change.
 */
package com.weltavia.wheat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.MyRankActivity;
import com.weltavia.wheat.activity.RankSearchActivity;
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
import com.weltavia.wheat.model.SearchModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.PullToRefreshNoFooterView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RankingListSubFragment extends HHBaseDataFragment implements View.OnClickListener {
    public static final String EXTRAS_DELAY_TIMER = "DELAY_TIMER";
    public static final String EXTRAS_CLASS_ID = "CLASS_ID";
    private CircleImageView img_lc_head_image_my;
    private final String TAG = "RankingListSubFragment";
    /**
     * Message what codes sent from the worker thread in getRankList to handler; a message whose
     * what is never set arrives as 0, which is NET_ERROR.
     */
    private final int NET_ERROR = 0;// 网络异常
    private final int GET_ERROR = 1;// 数据获取错误
    private final int GET_DATA = 2;// 数据获取成功
    private final int GET_PERSONAL_INFO_YEW = 3;// 个人数据
    private ListView listView;
    private PullToRefreshNoFooterView refreshView;
    private View headview, footerView;
    /**
     * All rows shown so far: rebuilt on page 1, then each later page is appended to it.
     */
    private List<RankListModel> list;
    /**
     * Rows of the most recent page only, set on the UI thread before handler reads them in
     * setValueByModel.
     */
    private List<RankListModel> tempList;
    private List<SearchModel> searchList;
    private List<SearchModel> tempSearchList;
    private LinearLayout ll_rank_list_my, ll_no_data;
    private TextView tv_lc_rankings_my, tv_lc_nick_name_my, tv_lc_wheat_num_my;
    private TextView tv_lc_wheat_total_level_my;
    private ImageView img_lever_my;
    private RankListAdapter adapter;
    /**
     * True while a user-started refresh is running, so failures show a toast instead of the base
     * class's full-page error state.
     */
    private boolean isRefresh = false;
    /**
     * Last parsed model, written on the worker thread and read by the runOnUiThread task that
     * follows.
     */
    private RankModel data;
    private RelativeLayout rl_rank_search;
    private String language;
    private EditText searchEditText;
    /**
     * Tab id from the fragment arguments; it picks the ranking period in getTypeStringByTapId, and
     * tab 5 also changes the request and hides the user row for tourists.
     */
    int mTabId;
    private Button bt_toanswer;
    /**
     * One-based page to request next; advanced by the footer pull and stepped back on a network
     * error.
     */
    private int pageIndex = 1;
    /**
     * Size of the last page; exactly 25 is taken to mean more pages may follow.
     */
    private int pageCount = 0;
    private int visibleCount = 0;
    private int originalHeight;
    private ScrollView scrRankList;
    private ImageView iv_search;
    private ImageView image_clear_content;
    boolean isFirstLoading;//是否第一次加载

    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The header view is inflated here but attached to the list only in initValues.
        View view = View.inflate(context, R.layout.fragment_sub_ranking_list, null);
        listView = getView(view, R.id.lv_lc_list);
        refreshView = getView(view, R.id.rfv_rank);
        scrRankList = getView(view, R.id.scrRankList);
        footerView = View.inflate(context, R.layout.item_footer, null);
        containerBaseLayout.addView(view);
        headview = inflater.inflate(R.layout.listview_head, null);
        ll_rank_list_my = getView(headview, R.id.ll_rank_list_my);
        ll_rank_list_my.setVisibility(View.GONE);
        ll_no_data = getView(view, R.id.ll_no_data);
        bt_toanswer = getView(view, R.id.bt_toanswer);
        tv_lc_rankings_my = getView(headview, R.id.tv_lc_rankings_my);
        tv_lc_nick_name_my = getView(headview, R.id.tv_lc_nick_name_my);
        tv_lc_wheat_num_my = getView(headview, R.id.tv_lc_wheat_num_my);
        tv_lc_wheat_total_level_my = getView(headview, R.id.tv_lc_wheat_total_level_my);
        img_lc_head_image_my = getView(headview, R.id.img_lc_head_image_my);
        rl_rank_search = getView(headview, R.id.rl_rank_search);
        img_lever_my = (ImageView) getView(headview, R.id.img_lever_my);
        iv_search = (ImageView) getView(headview, R.id.iv_search);
        image_clear_content = (ImageView) getView(headview, R.id.image_clear_content);
        image_clear_content.setVisibility(View.GONE);
        searchEditText = getView(headview, R.id.et_search_content);
        topBaseLayout.setVisibility(View.GONE);
        // Requires arguments carrying EXTRAS_CLASS_ID; without a Bundle getArguments returns null
        // and this call throws.
        mTabId = getArguments().getInt(EXTRAS_CLASS_ID);
    }

    @Override
    protected void initValues() {
        language = UserInfoUtils.getUserInfo(context, "language");
        backBaseTextView.setVisibility(View.INVISIBLE);
        if (language.equals("1")) {

        }
        // The header is added here, before any setAdapter call in setValueByModel, which older
        // ListView versions require.
        listView.addHeaderView(headview);
    }

    /**
     * Restarts from page 1 and marks the load as a refresh, so an error gives a toast and the list
     * stays as it is.
     */
    public void refreshData() {
        if (listView != null && listView.getCount() > 0) if (scrRankList != null)
            scrRankList.scrollTo(0, 0);
        isRefresh = true;
        pageIndex = 1;
        getRankList(getUrl());
    }

    @Override
    protected void initListeners() {
        bt_toanswer.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        searchEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no text selection or paste menu opens
                // on the read-only search box.
                return true;
            }
        });
        iv_search.setOnClickListener(this);
        ll_rank_list_my.setOnClickListener(this);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshNoFooterView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                // A pull-down reloads from page 1.
                refreshData();
            }
        }, 0);
        refreshView.setOnFooterRefreshListener(new PullToRefreshNoFooterView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh() {
                // Only a full page of 25 rows asks for the next page. For example, a last page of
                // 12 rows shows the no-more-data toast and drops the footer.
                if (pageCount == 25) {
                    pageIndex++;
                    getRankList(getUrl());
                } else {
                    ToastUtils.getInstance().showToast(context, R.string.pull_refresh_no_data);
                    refreshView.onFooterRefreshComplete();
                    listView.removeFooterView(footerView);
                }
            }
        });
        rl_rank_search.setOnClickListener(this);
        searchEditText.clearFocus();
        // The box cannot take focus, so no keyboard opens and it acts as a button.
        searchEditText.setFocusable(false);
        // This replaces the listener set a few lines above, so a tap on the box opens
        // SearchListActivity directly.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchListActivity.class));
            }
        });
        ll_rank_list_my.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Records the user row's measured height on every layout pass, including passes
                // where the row is GONE.
                originalHeight = ll_rank_list_my.getMeasuredHeight();
            }
        });
    }

    @Override
    protected void onReloadData() {
        refreshData();
    }

    /**
     * Created without a Looper argument, so messages run on the thread that built the fragment.
     * Each message first ends whichever spinner matches pageIndex, then acts on msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 在结束刷新时刷新脚布局
            if (pageIndex == 1) {
                refreshView.onHeaderRefreshComplete();
            } else {
                refreshView.onFooterRefreshComplete();
                listView.removeFooterView(footerView);
            }
            switch (msg.what) {
                case NET_ERROR: {
                    // Steps back the page the footer pull advanced, so the next pull asks for the
                    // same page again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    if (isRefresh) {
                        isRefresh = false;
                        TipUtils.showToast(context, R.string.net_error);
                    } else {
                        // With no refresh running this was the first load, so the base class shows
                        // its full-page error view.
                        onFirstLoadDataFailed(context.getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
                    }
                    break;
                }
                case GET_ERROR: {// 数据获取错误
                    if (isRefresh) {
                        isRefresh = false;
                        TipUtils.showToast(context, R.string.net_error);
                    } else {
                        ErrorModel errorModel = (ErrorModel) msg.obj;
                        // The server's error message is shown in the base class's empty state.
                        onFirstLoadNoData(errorModel.getMessage(), R.mipmap.loadding_error);
                    }
                    break;
                }
                case GET_DATA: {// 数据获取成功
                    isRefresh = false;
                    onFirstLoadSuccess();
                    RankModel model = (RankModel) msg.obj;
                    ll_no_data.setVisibility(View.GONE);
                    scrRankList.setVisibility(View.VISIBLE);
                    setValueByModel(model);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 创建URL
     *
     * @return
     */
    private String getUrl() {
        // The string built here serves as the key for GetPostUtil.urls in getRankList; the fetch
        // itself is done by AnswerDataManager from the type, tab and page.
        String type = getTypeStringByTapId(mTabId);
        // Joins type, tab id, the language tag and page index. For example, tab 2 on page 3 ends
        // in "month2zh-cn3", and a tourist id is appended when no one is logged in.
        String url = "http://rank.example/Interface/Count/rank?" + type + mTabId + "zh-cn" + pageIndex;
        if (context != null && !TryStartToast.isLogin(context)) {
            url = url + TryStartToast.getTouristId(context);
        }
        return url;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadImage(0);
        // Page analytics start here and are closed under the same name in onPause.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onClick(View v) {
        // Views with a tag are handled only by their tag value; untagged views are dispatched by
        // id.
        if (v.getTag() == null) {
            switch (v.getId()) {
                case R.id.iv_search://搜索
                    startActivity(new Intent(context, SearchListActivity.class));
                    break;
                case R.id.et_search_content://搜索
                    if (TryStartToast.isLogin(context))
                        AnswerDataManager.doForWheat(getActivity(), "Count-search");
                    startActivity(new Intent(getActivity(), RankSearchActivity.class));
                    getActivity().overridePendingTransition(R.anim.base_window_in_right, R.anim.base_window_in_right);
                    break;
                case R.id.bt_toanswer:
                    ((MainActivity) getActivity()).answerRadioButton.setChecked(true);

                    break;

                case R.id.ll_rank_list_my:
                    // A logged-in user is passed with account id and nickname; a tourist gets the
                    // tourist id prefixed with "-" and a formatted tourist name.
                    Intent intent = new Intent(context, MyRankActivity.class);
                    if (TryStartToast.isLogin(context)) {
                        intent.putExtra("id", UserInfoUtils.getUserID(context));
                        intent.putExtra("name", UserInfoUtils.getUserNickName(context));

                    } else {
                        intent.putExtra("id", "-" + TryStartToast.getTouristId(context));
                        intent.putExtra("name", String.format(getString(R.string.tourist_my), TryStartToast.getTouristId(context)));
                    }
                    // The avatar address is always built from getUserID, even for tourists.
                    intent.putExtra("photo", "http://avatar.example/v1/users/" + UserInfoUtils.getUserID(context) + "/avatar?size=1e_1c_0o_0l_100h_100w.png");
                    context.startActivity(intent);

                    break;
                case R.id.rl_rank_search:
                    startActivity(new Intent(context, SearchListActivity.class));
                    break;
                default:
                    break;
            }
        } else {
            if (v.getTag().equals("share")) {
                MyShareSdk.shareInfo(context);
            }
        }
    }

    /**
     * 根据TAB的ID找到Rank的type
     *
     * @param tapId
     * @return
     */
    private String getTypeStringByTapId(int tapId) {
        // Tabs 1 to 5 map to today, month, year, all and month; any other id falls back to
        // "today".
        String type = "today";
        if (tapId == 1) {
            type = "today";
        } else if (tapId == 2) {
            type = "month";
        } else if (tapId == 3) {
            type = "year";
        } else if (tapId == 4) {
            type = "all";
        } else if (tapId == 5) {
            type = "month";
        }
        return type;
    }

    /**
     * 获取排行榜列表
     *
     * @param url 请求地址
     */
    private void getRankList(final String url) {
        // Skips the request when the fragment is detached, since the callbacks need the activity.
        if (getActivity() == null) return;
        Log.i("aaa", "url: " + url);
        // A request already in flight for the same URL (same tab, page and tourist id) is not
        // started again, so repeated pulls make one request.
        if (GetPostUtil.urls.contains(url)) return;
        GetPostUtil.urls.add(url);
        new Thread(new Runnable() {// 开启线程进行数据操作
            @Override
            public void run() {
                String type = getTypeStringByTapId(mTabId);
                String event_text = "0";
                // Tab 5 asks for the same "month" type as tab 2 but with event_text "1".
                if (mTabId == 5) {
                    event_text = "1";
                }
                ParseModel model = AnswerDataManager.getRankList(context, event_text, type, pageIndex);
                // The URL is freed as soon as a response or null returns, before parsing, so a
                // retry is allowed right away.
                GetPostUtil.urls.remove(url);
                Message msg = handler.obtainMessage();
                if (model != null) {
                    // "200" means data is present. Other codes that CodeCompareUtils accepts
                    // become GET_ERROR, and a null model becomes NET_ERROR.
                    if (model.getCode().equals("200")) {// 请求成功并取得数据
                        Type rankModelType = new TypeToken<RankModel>() {
                        }.getType();
                        Gson gson = new MyGsonBuilder().createGson();
                        data = gson.fromJson(model.getResult(), rankModelType);
                        if (getActivity() == null) {
                            Log.e(TAG, "May be something is error. with #213 java.lang.NullPointerExceptionMay be the activity is being close.");
                        } else {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The user row is updated only on page 1; later pages leave it
                                    // as it is.
                                    if (data.user_rank != null && !"".equals(data.user_rank) && pageIndex == 1) {
                                        if (mTabId == 5 && !TryStartToast.isLogin(getActivity())) {// 需要登录
                                            ll_rank_list_my.setVisibility(View.GONE);
                                        } else {
                                            try {// 登录并有数据 、全部
                                                tv_lc_rankings_my.setText(data.user_rank.getRank() + "");
                                                tv_lc_wheat_num_my.setText(data.user_rank.getRice() + "");
                                                tv_lc_wheat_total_level_my.setText(String.format(context.getString(R.string.ranking_total_level), data.user_rank.getBest_level() + ""));
                                                tv_lc_nick_name_my.setText(R.string.rank_my_my);
                                                if (!TextUtils.isEmpty(UserInfoUtils.getUserID(context))) {
                                                    ImageLoaderUtils.getinstance(context).getImage(img_lc_head_image_my,
                                                            "http://avatar.example/v1/users/" + UserInfoUtils.getUserID(context) + "/avatar?size=1e_1c_0o_0l_100h_100w.png", null, 1);
                                                } else {
                                                    img_lc_head_image_my.setBackgroundResource(R.mipmap.default_header);
                                                }
                                                // Ranks 1, 2 and 3 get gold, silvery and copper
                                                // badges; any other rank gets green.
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
                                        }
                                    } else {// 未登录或未取得数据
                                        if (pageIndex == 1) {
                                            ll_rank_list_my.setVisibility(View.GONE);
                                        }
                                    }
                                    tempList = data.rank_list.list;
                                    // Recorded for the footer listener and setValueByModel to
                                    // decide whether another page may exist.
                                    pageCount = tempList != null ? tempList.size() : 0;
                                    // The message is filled here on the UI thread.
                                    msg.what = GET_DATA;
                                    msg.obj = data;
                                }
                            });
                        }
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {// 请求成功 数据不合要求
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                    }
                } else {
                    msg.what = NET_ERROR;
                }
                // If the code was neither "200" nor accepted by CodeCompareUtils, what stays 0 and
                // the handler treats it as NET_ERROR.
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 向页面传入数据
    private void setValueByModel(RankModel data) {
        loadImage(0);
        if (!language.equals("1")) {
            loadImage(1);
        }
        // An empty page past the first shows a toast; an empty first page leaves the previous rows
        // and adapter in place.
        if (tempList != null) {
            if (tempList.size() == 0) {
                if (pageIndex != 1) {
                    TipUtils.showToast(context, R.string.no_more_data);
                }
            } else {
                if (pageIndex == 1) {// 列表数据
                    // Page 1 builds a fresh list and adapter, dropping rows from earlier loads.
                    list = new ArrayList<>();
                    list.addAll(tempList);
                    adapter = new RankListAdapter(context, list);
                    // The footer is added before setAdapter so it is part of the list's wrapped
                    // adapter from the start.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                    listView.setAdapter(adapter);

                } else {
                    list.addAll(tempList);
                }
                // A full page keeps the footer so the user can pull for more; a short page removes
                // it.
                if (pageCount == 25) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                } else if (pageCount < 25) {
                    listView.removeFooterView(footerView);

                }
                // Sets the ListView's height to its whole content, so all rows are laid out at
                // once and the list does not scroll on its own.
                setListViewHeightBasedOnChildren(listView);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadImage(int page) {
    }

    /**
     * Returns the height of the view at adapter position 0 only, or 0 when no adapter is set.
     */
    public static int getListViewChildrenHeight(ListView listView) {
        int totalHeight = 0;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return totalHeight;
        }

        // 只测量第一个子项的高度
        View listItem = listAdapter.getView(0, null, listView);
        // Measure specs of 0 are UNSPECIFIED, so the view reports the height it wants with no
        // limit.
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();
        return totalHeight;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.getLayoutParams();
            // Gives each row list-style wrap-content params so measure works on views inflated
            // without a parent.
            ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listItem.setLayoutParams(lp);

            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items. For example, 3 items of 100px with a 2px
        // divider give 300 + 2 × 2 = 304px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    final Handler mLoadingHandler = new Handler();
    /**
     * Delayed task posted by startLoadingTimer; it triggers the first load.
     */
    Runnable mLoadingSuperTask = new Runnable() {
        @Override
        public void run() {
            startLoading();
        }
    };

    private void startLoadingTimer(int delayTimer) {
        // Arms a single load; startLoading clears the flag so a second trigger does nothing.
        isFirstLoading = true;//是否第一次加载，isFirstLoading 为true,可以 startLoading
        // Posting and removing are done under the same lock on mLoadingHandler.
        synchronized (mLoadingHandler) {
            mLoadingHandler.postDelayed(mLoadingSuperTask, delayTimer);
        }
    }

    private void stopLoadingTimer() {
        synchronized (mLoadingHandler) {
            mLoadingHandler.removeCallbacks(mLoadingSuperTask);
        }
    }

    public void startLoading() {
        // Cancels any pending timer task, so calling startLoading directly keeps the timer from
        // loading again later.
        stopLoadingTimer();//停止loadingTimer

        if (isFirstLoading) {//第一次进来，能够访问请求
            isFirstLoading = false;
            // Requests the current pageIndex, which stays 1 until a footer pull advances it.
            getRankList(getUrl());//请求第一页的数据
        }
    }
}
