/*
 * Lets the user search for other users by keyword and shows the results as a paged,
 * pull-to-refresh list; tapping a row opens MyRankActivity for that user. The Enter key, the
 * search button and a header pull reset to page 1 and replace the list, while a footer pull asks
 * for the next page and appends to it. search() fetches on a new thread, posts the list update to
 * the main-thread handler, then sends that handler a code that stops the refresh indicator and
 * picks a toast. searchPage and isRefresh are shared between the listeners, the worker thread and
 * the handler.
 */
package com.weltavia.wheat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.RankSearchAdapter;
import com.weltavia.wheat.data.GetPostUtil;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SearchModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.PullToRefreshView;
import com.tencent.open.utils.Util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends BaseDataActivity implements View.OnClickListener {

    private final String tag = SearchListActivity.class.getName();

    /**
     * Message codes run 0, 1, 2, 3 (NET_ERROR, GET_ERROR, GET_DATA, GET_PERSONAL_INFO_YEW) and are
     * matched by the handler's switch.
     */
    private final int NET_ERROR = 0x000;
    private final int GET_ERROR = NET_ERROR + 1;
    private final int GET_DATA = GET_ERROR + 1;
    /**
     * True when the next result should replace the list, false when it should be appended; each
     * listener sets it before calling search().
     */
    private boolean isRefresh = true;
    private final int GET_PERSONAL_INFO_YEW = GET_DATA + 1;


    /* 布局 */
    private PullToRefreshView refreshView;
    private ListView listView;
    private View searchView;
    private TextView backTextView, searchTextView;

    private EditText searchEditText;
    private RankSearchAdapter adapter;
    private List<SearchModel> list;
    private ImageView image_clear_phonenumber;


    private String language;
    private Handler mHander = new Handler();


    /**
     * One-based page sent to the server, with searchPageCount rows per page.
     */
    private int searchPage = 1;
    private int searchPageCount = 10;


    @Override
    protected void initView() {
        onFirstLoadSuccess();
        // The list layout goes into the base content area, while the search bar layout is kept
        // separately and later placed in the top area by addViewToTop().
        View view = View.inflate(context, R.layout.activity_search_list,
                null);
        listView = (ListView) getView(view, R.id.lv_search_list);

        //搜索框部分绑定
        searchView = View.inflate(context, R.layout.include_layout_search_top, null);
        backTextView = (TextView) getView(searchView, R.id.tv_search_back);
        searchEditText = (EditText) getView(searchView, R.id.et_search_content);
        searchTextView = (TextView) getView(searchView, R.id.tv_search_more);
        image_clear_phonenumber = (ImageView) getView(searchView, R.id.image_clear_phonenumber);
        refreshView = (PullToRefreshView) getView(view, R.id.ptr_search);
        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        image_clear_phonenumber.setVisibility(View.INVISIBLE);
        list = new ArrayList<>();
        adapter = new RankSearchAdapter(context, list);
        listView.setAdapter(adapter);

        language = UserInfoUtils.getUserInfo(context, "language");

        onFirstLoadSuccess();
        addViewToTop();
        backTextView.setVisibility(View.VISIBLE);
        SystemUtil.showSystemKeyBoard(context, searchEditText);


    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        // Reads the clicked row from the same list the adapter shows, so position maps straight to
        // a SearchModel.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MyRankActivity.class);
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("name", list.get(position).getNickname());
                intent.putExtra("photo", list.get(position).getAvatar());
                startActivity(intent);
            }
        });

        //键盘回车键搜索
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter searches, so a single press does not start two
                // searches for its down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    isRefresh = true;
                    searchPage = 1;
                    search(searchEditText.getText().toString().trim());
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString().trim();
                // The clear icon is visible only while the trimmed text is non-empty; the click
                // handler below hides it again after clearing.
                if (Util.isEmpty(ss)) {
                    image_clear_phonenumber.setVisibility(View.INVISIBLE);
                } else {
                    image_clear_phonenumber.setVisibility(View.VISIBLE);
                }
            }
        });

        image_clear_phonenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                image_clear_phonenumber.setVisibility(View.INVISIBLE);
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                isRefresh = true;
                searchPage = 1;
                String namePhone = searchEditText.getText().toString().trim();
                search(namePhone);


            }
        }, 0);
        // Example: on page 2 a footer pull asks for page 3; if page 3 comes back empty, the
        // handler steps searchPage back to 2, so the next pull asks for page 3 again.
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                isRefresh = false;
                searchPage++;
                String namePhone = searchEditText.getText().toString().trim();
                search(namePhone);


            }
        });


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_search_more:
                // Only the search button rejects empty text; Enter and the pull gestures search
                // whatever the field holds, including an empty keyword.
                if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    isRefresh = true;
                    searchPage = 1;
                    search(searchEditText.getText().toString().trim());
                } else {
                    TipUtils.showToast(context, R.string.hint_search_content);
                }

                break;
            case R.id.tv_search_back:
                finish();
                break;
            default:
                break;
        }
    }

    protected void onLoad() {
        super.onLoad();
        // Searches with the current text and whatever searchPage and isRefresh already hold,
        // without resetting them.
        search(searchEditText.getText().toString().trim());
    }

    /**
     * 将搜索头部添加到界面
     */
    private void addViewToTop() {
        // Clears the top area first so only the search bar sits there, sized by the base
        // top-height dimension looked up by name.
        topBaseLayout.removeAllViews();
        int topHeightID = SystemUtils.getResourceID(context, "height_base_top", "dimen");
        topBaseLayout.addView(searchView, ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(topHeightID));
    }


    /**
     * Created on the main thread, so both handleMessage and the runnables posted from search() run
     * there and may touch the views and the adapter.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            TipUtils.dismissProgressDialog();
            //网络返回数据时，停止刷新
            if (searchPage == 1) {
                refreshView.onHeaderRefreshComplete();
            } else {
                refreshView.onFooterRefreshComplete();
            }
            super.handleMessage(msg);
            switch (msg.what) {

                case NET_ERROR:
                    ToastUtils.getInstance().showToast(context, R.string.net_error);
                    break;
                case GET_DATA:
                    // Undoes the footer pull's increment, because the requested page held nothing.
                    searchPage--;
                    ToastUtils.getInstance().showToast(context, R.string.no_more_data);
                    break;
                case GET_PERSONAL_INFO_YEW:
                    onFirstLoadSuccess();
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    /**
     * Each call starts its own thread; nothing cancels or orders earlier calls, so replies are
     * handled in the order they arrive.
     */
    private void search(String name) {
        final String token = UserInfoUtils.getUserToken(context);
        String keyword;
        try {
            // Encodes the keyword for the query string; for example "a b" becomes "a+b", giving
            // ...keyword=a+b&page=2&size=10 on page 2.
            keyword = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            keyword = name;
        }
        final String url = "https://api.example/v1/users/search?keyword=" + keyword + "&page=" + searchPage + "&size=" + searchPageCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel model = GetPostUtil.getDataByGet(url, token);
                // A freshly obtained message has what 0, which equals NET_ERROR, so any path below
                // that sets no code is handled as a network error.
                Message msg = handler.obtainMessage();
                if (model != null) {
                    if (model.getCode().equals("200")) {
                        // The anonymous TypeToken subclass keeps the generic List<SearchModel>
                        // type, which Gson needs to build SearchModel items instead of plain maps.
                        @SuppressLint("NewApi") Type type = new TypeToken<List<SearchModel>>() {
                        }.getType();
                        Gson gson = new MyGsonBuilder().createGson();
                        // Copies the mode at parse time, so the posted update clears or appends
                        // according to the flag as it stood when this reply arrived.
                        final boolean refresh = isRefresh;
                        final List<SearchModel> result = (List<SearchModel>) gson.fromJson(model.getResult(), type);
                        // The list is changed only on the main thread. This runnable is queued
                        // before the message sent at the end of run(), so on the same looper the
                        // data is in place before the handler reacts.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (refresh) {
                                    list.clear();
                                }
                                list.addAll(result);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        if (result.size() > 0) {

                            msg.what = GET_PERSONAL_INFO_YEW;
                            msg.obj = list;
                        } else {
                            // An empty page on refresh is reported as GET_ERROR. On load-more it
                            // becomes GET_DATA, which steps the page back and says there is no more.
                            if (isRefresh) {
                                ErrorModel errorModel = ModelUtil.getModel(
                                        ErrorModel.class, model.getResult(), false);
                                msg.what = GET_ERROR;
                                msg.obj = errorModel;
                            } else {
                                //加载没有更多数据时的提示
                                msg.what = GET_DATA;
                            }

                        }

                        Log.e("搜索", model.getResult());
                    } else {
                        // A non-200 code yields GET_ERROR with the parsed error body only when
                        // CodeCompareUtils.isMoreThanZero accepts it; otherwise the message keeps
                        // what 0.
                        if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                            ErrorModel errorModel = ModelUtil.getModel(
                                    ErrorModel.class, model.getResult(), false);
                            msg.what = GET_ERROR;
                            msg.obj = errorModel;

                        }

                    }
                } else {
                    // A null model from GetPostUtil is treated as a network failure.
                    msg.what = NET_ERROR;
                }

                // Always sent, whatever the outcome, so the handler always dismisses the progress
                // dialog and ends the refresh animation.
                handler.sendMessage(msg);
            }
        }).start();
    }


}
