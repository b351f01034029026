/*
 * Shows a list of English tips read from the local cache and, when one is tapped, opens its URL in
 * an embedded WebView in place of the list. The two views share one screen: changeToTipsList and
 * changeToWebView toggle their visibility, and the back key and the tips radio button use that
 * state to return to the list. While an article is shown, the web client keeps link navigation
 * inside the WebView and strips one element from each finished page. The chrome client copies each
 * page title into the header. The answer radio button closes every tracked activity and reopens
 * MainActivity.
 */
package com.weltavia.wheat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.TipsAdapter;
import com.weltavia.wheat.model.TipsInfo;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 英语小贴士列表界面
 */
public class TipsActivity extends SwipeBackActivity implements View.OnClickListener {

    private final String TAG = getClass().getName();

    private TipsAdapter adapter;

    /**
     * Replaced in initlistview by the cached list, so the adapter and the click listener read the
     * same list instance by position.
     */
    private List<TipsInfo> data = new ArrayList<TipsInfo>();
    private RadioButton rb_tips, rb_answer;

    protected ListView lv_list;

    private LinearLayout ll_urlshow;
    private WebView wv_urlshow;

    @Override
    protected void initView() {
        super.initView();
        // The inflated layout holds both the tips list and the article container, and goes into
        // the base class content area.
        View view = View.inflate(context, R.layout.activity_tips, null);
        ll_urlshow = getView(view, R.id.ll_urlshow);
        wv_urlshow = getView(view, R.id.wv_urlshow);
        containerBaseLayout.addView(view);
        moreBaseTextView.setVisibility(View.GONE);
        rb_tips = getView(view, R.id.tips_radiobutton);
        rb_answer = getView(view, R.id.answer_radiobutton);
        lv_list = getView(view, R.id.lv_list);
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // A stored value of "1" selects English and any other non-empty value selects the China
        // locale; an empty value leaves the configuration unchanged. Strings resolved after
        // updateConfiguration use the chosen locale.
        String language = UserInfoUtils.getUserInfo(this, "language");
        if (!TextUtils.isEmpty(language)) {
            if ("1".equals(language)) {
                conf.locale = Locale.ENGLISH;
            } else {
                conf.locale = Locale.CHINA;
            }
            res.updateConfiguration(conf, dm);
        }
    }

    @Override
    protected void initValues() {
        WebSettings webSettings = wv_urlshow.getSettings();
        // JavaScript must be on for the javascript: URL that onPageFinished loads to strip an
        // element from each page.
        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // 使用宽视口
        webSettings.setUseWideViewPort(true);
        // 显示垂直滚动条
        wv_urlshow.setVerticalScrollBarEnabled(true);
        // 设置网页标题
        wv_urlshow.setWebChromeClient(new MyWebChromeClient());
        initlistview();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void initListeners() {
        // The bridge is exposed to page scripts as "local_obj", but its only method ignores the
        // HTML it is given.
        wv_urlshow.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        wv_urlshow.setWebViewClient(new MyWebViewClient());
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size are ignored, so a tap never reads past the
                // end of data.
                if (position < data.size()) {
                    TipsInfo info = data.get(position);
                    wv_urlshow.loadUrl(info.getUrl());
                    // Only the visibility changes here; the header text is replaced later, when
                    // MyWebChromeClient receives the page title.
                    changeToWebView();
                }
            }
        });
        rb_answer.setOnClickListener(this);
        rb_tips.setOnClickListener(this);
    }

    // 初始化Listview
    protected void initlistview() {
        changeToTipsList();
        // Whatever the cache returns becomes both the adapter's data and the list that item clicks
        // index into.
        data = UserInfoUtils.getCacheTipsItemInfo(context);
        adapter = new TipsAdapter(context, data);
        lv_list.setAdapter(adapter);
        // Called here for the list, and again on each finished page in MyWebViewClient.
        onFirstLoadSuccess();
    }

    // 更改界面,显示tipsList
    private void changeToTipsList() {
        ll_urlshow.setVisibility(View.GONE);
        lv_list.setVisibility(View.VISIBLE);
        titleBaseTextView.setSingleLine();
        titleBaseTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The header is reset to the tips title because onReceivedTitle overwrote it while an
        // article was shown.
        titleBaseTextView.setText(R.string.tips);
    }

    // 更改界面,显示url文章
    private void changeToWebView() {
        ll_urlshow.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.GONE);
    }

    /**
     * 监听Back按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 文章显示时返回列表,否则关闭界面
            if (lv_list.getVisibility() == View.GONE) {
                changeToTipsList();
                return true;
            } else {
                finish();
            }
        }
        return false;
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into the same WebView, and returning true stops the system from
            // opening it elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 页面加载完成后删除页面中第38个div
            view.loadUrl("javascript:function setTop()" +
                    "{" +
                    "document.getElementsByTagName(\"div\")[37].remove();" +
                    "}" +
                    "setTop();");
            onFirstLoadSuccess();
            super.onPageFinished(view, url);
        }
    }

    public class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles over 12 characters are cut to 12 and followed by "...". For example, a
            // 20-character title becomes 15 characters. The single-line END ellipsis still applies
            // if that does not fit.
            if (title.length() > 12) {
                title = title.substring(0, 12) + "...";
            }
            titleBaseTextView.setSingleLine();
            titleBaseTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleBaseTextView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tips_radiobutton:
                changeToTipsList();
                // Unchecks the button after switching back to the list, so it does not stay
                // selected.
                rb_tips.setChecked(false);
                break;
            case R.id.answer_radiobutton:
                // 关闭其他界面后回到主界面
                List<Activity> list = ActivityUtils.getInstance().getAliveActivity();
                for (int i = 0; i < list.size(); i++) {
                    Activity finishActivity = list.get(i);
                    if (finishActivity != TipsActivity.this) {
                        finishActivity.finish();
                    }
                }
                finish();
                Intent intent = new Intent(TipsActivity.this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

}
