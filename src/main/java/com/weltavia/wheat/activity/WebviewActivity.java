/*
 * Shows a web page named by the "content_url" intent extra in a WebView placed inside the
 * swipe-back base layout, under a bottom bar of two radio buttons. initView finds the views, and
 * initValues and initListeners depend on them, so initView has to run first. Only http and https
 * addresses are ever loaded, both for the starting page and for links tapped inside it. Each
 * page's title is shortened into the base title bar, and when a page finishes loading a script
 * strips one element from it. The tips button loads a tips page in the stored language, while the
 * answer button closes the open activities and starts MainActivity.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.util.List;

public class WebviewActivity extends SwipeBackActivity implements View.OnClickListener {
    private final String TAG = getClass().getName();
    private WebView wv_newsurlshow;
    View bottomView;
    private RadioButton rb_tips, rb_answer;
    /**
     * Being static, this value is shared by every instance and is overwritten by whichever
     * instance last ran initValues.
     */
    private static String url;
    /**
     * Holds "" until initValues reads the "source" extra, which may be null; the "scan" comparison
     * below copes with null.
     */
    private String source = "";

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_webview, null);
        wv_newsurlshow = (WebView) getView(view, R.id.wv_newsurlshow);
        rb_tips = (RadioButton) getView(view, R.id.tips_radiobutton);
        rb_answer = (RadioButton) getView(view, R.id.answer_radiobutton);
        containerBaseLayout.addView(view);
        moreBaseTextView.setVisibility(View.GONE);
        bottomView = (View) getView(view,R.id.rg_main_group);
    }

    @Override
    protected void initValues() {

        WebSettings settings = wv_newsurlshow.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);

        wv_newsurlshow.setVerticalScrollBarEnabled(true);

        // A missing extra gives null, and isWebUrl rejects it, so the WebView then stays empty
        // until a radio button is clicked.
        url = getIntent().getStringExtra("content_url");
        if (isWebUrl(url)) {
            wv_newsurlshow.loadUrl(url);
        }
        wv_newsurlshow.setWebChromeClient(new MyWebChromeClient());
        rb_tips.setChecked(true);
        source = this.getIntent().getStringExtra("source");
        // Screens opened with source "scan" hide the whole radio group, so neither button can be
        // used there.
        if ("scan".equals(source)) {
            bottomView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {

        wv_newsurlshow.addJavascriptInterface(new InJavaScriptLocalObj(),
                "local_obj");// 将自定义的java对象绑定到此webview中
        wv_newsurlshow.setWebViewClient(new MyWebViewClient());
        rb_answer.setOnClickListener(this);
        rb_tips.setOnClickListener(this);
    }

    /**
     * Gets the scheme with Uri.parse and compares it without regard to case. An HTTPS address
     * gives true; a file or javascript scheme, a bare host with no scheme, or null gives false.
     */
    private static boolean isWebUrl(String address) {
        String scheme = address == null ? null : Uri.parse(address).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    // back键优先返回网页上一级页面，无法返回时关闭界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. With no history left it finishes the
        // activity, yet still returns false, as it does for every other key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_newsurlshow.canGoBack()) {
            wv_newsurlshow.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 获取h5页面的源码中标题设置。
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {// 获取Html中的title
            super.onReceivedTitle(view, title);

            // Titles longer than 12 chars are cut and given "..." at the end, so a 15-char title
            // becomes 12 chars plus three dots; a title of exactly 12 chars is left whole.
            if (title.length() > 12) {
                title = title.substring(0, 12);
                title = title + "...";
            }
            titleBaseTextView.setSingleLine();
            titleBaseTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleBaseTextView.setText(title);
        }
    }


    public class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
        }
    }


    /**
     * 页面加载完成后截取掉无用的div
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from handling the link itself. An http(s) link is
            // loaded again in this same view, and any other scheme is silently dropped.
            if (isWebUrl(url)) {
                view.loadUrl(url);
            }
            return true;

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Runs after every finished load, not only the first. The script removes a single div
            // chosen by its position among all divs on the page.
            view.loadUrl("javascript:function setTop(){document.getElementsByTagName(\"div\")[37].remove();}setTop();");//截取顶部不需要显示的内容

            onFirstLoadSuccess();
            super.onPageFinished(view, url);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_radiobutton:
                String language = UserInfoUtils.getUserInfo(this, "language");
                // An empty or missing stored language is treated as "2", which picks the zh-cn
                // tips page; any other value picks en-us.
                if (TextUtils.isEmpty(language)) {
                    language = "2";
                }
                String TipsUrl;
                if ("2".equals(language)) {

                    TipsUrl = "http://app.example/Webapp/tips?lang=zh-cn";
                } else {
                    TipsUrl = "http://app.example/Webapp/tips?lang=en-us";
                }
                wv_newsurlshow.loadUrl(TipsUrl);
                wv_newsurlshow.setWebChromeClient(new MyWebChromeClient());
                break;
            case R.id.answer_radiobutton:
                List<Activity> activities = ActivityUtils.getInstance().getAliveActivity();
                // Finishes every alive activity except this one, then this one, and then starts a
                // fresh MainActivity.
                for (int i = 0; i < activities.size(); i++) {
                    Activity activity = activities.get(i);
                    if (activity == this) {
                        continue;
                    }
                    activity.finish();
                }
                this.finish();
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                break;
            default:
                break;
        }
    }
}
