/*
 * Help or agreement page shown in a WebView that stays invisible until a page finishes loading,
 * then fades in. initValues sets up the title bar and WebView settings and loads a URL read from a
 * string resource looked up by name. onLoad loads a fixed passport license address instead. Each
 * load goes through showWebView, which installs a new WebViewClient whose finish callback reports
 * success and starts the fade.
 */
package com.weltavia.wheat;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetia.utils.tools.SystemUtils;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用帮助页面
 */
public class UsingHelpActivity extends SwipeBackActivity {
	private WebView usingHelpWebView;
	/**
	 * Shared between showWebView and the client callback, and replaced on every showWebView call.
	 */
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
		// Loads a fixed license address, not the resource URL that initValues uses.
		showWebView("http://passport.company.example/passport/license");
	}

	@Override
	protected void initValues() {
		initTop();
		// Kept invisible so a half-loaded page is never shown; onPageFinished reveals it.
		usingHelpWebView.setVisibility(View.INVISIBLE);
		usingHelpWebView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		usingHelpWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Looks up the id of the string named register_need_know at runtime; the string's text is
		// the URL to load.
		int id = SystemUtils.getResourceID(context, "register_need_know", "string");
		String url = context.getString(id);
		showWebView(url);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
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
		topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
		titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
		backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
		moreBaseLayout.setVisibility(View.GONE);
	}

	/**
	 * webview显示url
	 */
	private void showWebView(String url) {
		// Fades from fully transparent to opaque over 800 ms; setFillAfter keeps the final opaque
		// state.
		animation = new AlphaAnimation(0, 1);
		animation.setDuration(800);// 设置动画显示时间
		animation.setFillAfter(true);// 保持动画结束画面
		// A new client replaces the old one on each call, so only the latest call's animation is
		// started.
		usingHelpWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// WebView may report a finished page more than once for one load, for example with
				// redirects, so the success call and the fade can repeat.
				onFirstLoadSuccess();
				// 开启动画
				usingHelpWebView.setAnimation(animation);
				animation.start();
				usingHelpWebView.setVisibility(View.VISIBLE);
			}
		});
		usingHelpWebView.loadUrl(url);
	}
}
