/*
 * Shows a news page from the content_url extra in a WebView. Both the first load and every in-page
 * navigation pass the same http/https scheme check. After each page finishes, injected script
 * removes one div, and the Chrome client copies the page title, shortened, into the title bar. The
 * back key steps back through the WebView history before it closes the screen.
 */
package com.weltavia.wheat;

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

import com.weltavia.wheat.view.SwipeBackActivity;

/**
 * 新闻的webview显示页
 */
public class WebviewActivity extends SwipeBackActivity {

	private WebView wv_newsurlshow;
	/**
	 * Static, so it holds the URL set by whichever instance ran initValues last.
	 */
	private static String url;
	private final String TAG = getClass().getName();

	@Override
	protected void initView() {
		super.initView();
		View view = View.inflate(context, R.layout.activity_webview, null);
		wv_newsurlshow = getView(view, R.id.wv_newsurlshow);
		containerBaseLayout.addView(view);
		moreBaseTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initValues() {
		WebSettings webSettings = wv_newsurlshow.getSettings();

		/**
		 * Function :设置WebView属性，能够执行Javascript脚本
		 */
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(false);
		url = getIntent().getStringExtra("content_url");
		// A missing extra or a non-web scheme loads nothing, and the page stays blank.
		if (isWebUrl(url)) {
			wv_newsurlshow.loadUrl(url);
		}
		
	}

	/**
	 * Compares the scheme case-insensitively, so HTTPS passes. Text without a scheme parses to a
	 * null scheme and fails, as do file and javascript addresses.
	 */
	private static boolean isWebUrl(String address) {
		if (address == null) {
			return false;
		}
		String scheme = Uri.parse(address).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void initListeners() {

		/**
		 * Function: 设置js交互接口
		 */
		wv_newsurlshow.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		wv_newsurlshow.setWebViewClient(new MyWebViewClient());
		wv_newsurlshow.setWebChromeClient(new MyWebChromeClient());

	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true for every URL stops WebView from navigating on its own: web addresses
			// are loaded again explicitly, and any other scheme is dropped.
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {// 页面加载完成
			// 移除页面中的第38个div
			String js = "javascript:function setTop(){document.getElementsByTagName(\"div\")[37].remove();}setTop();";
			// loadUrl called from the app does not pass through shouldOverrideUrlLoading, so this
			// javascript URL runs in the current page. A page with fewer than 38 divs makes the
			// script fail inside the page only.
			view.loadUrl(js);

			onFirstLoadSuccess();
			super.onPageFinished(view, url);

		}

	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			String newsTitle = title;
			// Titles longer than 12 characters keep their first 12 plus "..."; a 20-character
			// title becomes 15 characters, while titles of 12 or fewer are shown unchanged.
			if (newsTitle.length() > 12) {
				newsTitle = newsTitle.substring(0, 12) + "...";
			}

			titleBaseTextView.setSingleLine();
			titleBaseTextView.setEllipsize(TextUtils.TruncateAt.END);
			titleBaseTextView.setText(newsTitle);

		}
	}

	/**
	 * 自定义js调用的内部类
	 * 
	 */
	public class InJavaScriptLocalObj {
		/**
		 * This annotation is what makes the method callable from page script on API 17 and later.
		 */
		@JavascriptInterface
		public void showSource(String html) {
		}
	}

	/**
	 * 设置返回键，使返回键不直接返回上一个Activity，而是返回上一个WebView
	 * 
	 * @return false：实现默认按键功能；true：实现自定义的按键功能，并且接下来的动作取消。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history goes back one page; back with no history finishes. Every other key
		// returns false without calling super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_newsurlshow.canGoBack()) {
			wv_newsurlshow.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

}
