/*
 * Loads a web page into a WebView that stays invisible until the page finishes and then fades in
 * over 800 ms. The header is recoloured green and its extra button is hidden. initValues loads a
 * URL read from a string resource that is looked up by name. onLoad loads a fixed license address
 * through the same showWebView path. Each showWebView call installs a fresh client, so only the
 * latest call's client reacts to page loads. Analytics session hooks run in onResume and onPause.
 */
package com.weltavia.wheat.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetia.utils.tools.SystemUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用帮助
 */
public class UsingHelpActivity extends SwipeBackActivity {

    private WebView usingHelpWebView;

    private Animation animation;

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_using_help, null);
        usingHelpWebView = getView(view, R.id.wv_uh_using_help);
        containerBaseLayout.addView(view);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Goes through showWebView like initValues does, so this load replaces the client and the
        // page that initValues set up.
        showWebView("http://passport.example/passport/license");

    }

    @Override
    protected void initValues() {
        initTop();
        // INVISIBLE rather than GONE keeps the layout space while hiding a half-rendered page
        // until onPageFinished reveals it.
        usingHelpWebView.setVisibility(View.INVISIBLE);
        // 设置支持JS解析
        usingHelpWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = usingHelpWebView.getSettings();
        // SINGLE_COLUMN makes the WebView lay the page out in one column that fits the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The string resource id is resolved from its name at runtime, and the string it names
        // holds the URL to load.
        int urlStringID = SystemUtils.getResourceID(context, "register_need_know", "string");
        String url = context.getString(urlStringID);
        showWebView(url);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so analytics can measure time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化头部
     */
    private void initTop() {
        titleBaseTextView.setText(R.string.register_agree);
        topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.default_green));
        titleBaseTextView.setTextColor(getResources().getColor(R.color.default_green_title));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        moreBaseLayout.setVisibility(View.GONE);
    }

    /**
     * 显示内容
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView(String url) {
        // Alpha goes from 0 to 1 over 800 ms. setFillAfter keeps the final opacity once the
        // animation ends.
        animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(800);
        animation.setFillAfter(true);
        usingHelpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished page, so the content is faded in and revealed even when a
                // later navigation finishes.
                onFirstLoadSuccess();
                usingHelpWebView.setAnimation(animation);
                animation.start();
                usingHelpWebView.setVisibility(View.VISIBLE);
            }
        });
        usingHelpWebView.loadUrl(url);
    }
}
