/*
 * Entry screen that offers register, login or trying the app without an account. If UserInfoUtils
 * reports a logged-in user, initValues posts a handler message that opens MainActivity and
 * finishes this screen after 1000 ms. A true EXTRAS_START_TYPE extra opens LoginActivity at once.
 * Back is caught and needs two presses within 3 seconds to exit; both the exit and the try option
 * cancel the pending message so MainActivity is not started late.
 */
package com.weltavia.wheat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class StartActivity extends BaseActivity implements View.OnClickListener {

	private TextView loginTextView, registerTextView, tryItTextView;
	private long exitTime;
	public static final String EXTRAS_START_TYPE = "START_TYPE";
	/**
	 * Any message opens MainActivity and finishes this screen. Only the delayed login forward
	 * sends one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
			finish();
		}

	};

	@Override
	protected void initView() {
		View v = View.inflate(context, R.layout.activity_start, null);
		registerTextView = (TextView) getView(v, R.id.tv_register);
		loginTextView = (TextView) getView(v, R.id.tv_login);
		tryItTextView = (TextView) getView(v, R.id.tv_try_start);
		addViewToContainer(v);

	}

	@Override
	protected void initValues() {
		topBaseLayout.setVisibility(View.GONE);
		// 已登录
		if (UserInfoUtils.isLogin(context)) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		if (getIntent().getBooleanExtra(EXTRAS_START_TYPE, false)) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void initListeners() {
		registerTextView.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
		tryItTextView.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_register:
			intent = new Intent(context, RegisterActivity.class);
			break;
		case R.id.tv_login:
			intent = new Intent(context, LoginActivity.class);
			break;
		case R.id.tv_try_start:
			// 清除缓存
			UserInfoUtils.saveUserInfo(context, "cat_id", "");
			UserInfoUtils.saveUserInfo(context, "cat_name", "");
			// Trying without an account clears the saved category and user info first, then opens
			// MainActivity in a new task that replaces the existing one.
			UserInfoUtils.resetUserInfo(context);
			
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Drops a pending auto-forward so MainActivity is not started a second time.
			handler.removeCallbacksAndMessages(null);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first key-down of Back; repeats and key-ups go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	protected void dialog() {

		long nowTime = System.currentTimeMillis();
		// A 3000 ms window: a press at 0 ms shows the toast, a press at 2500 ms exits, and a press
		// at 3500 ms would show the toast again. exitTime starts at 0, so the first press always
		// shows the toast.
		if ((nowTime - exitTime) > 3000) {
			Toast toast = Toast.makeText(this, R.string.eixt_soft,
					Toast.LENGTH_SHORT);
			toast.show();
			exitTime = nowTime;
		} else {
			// The pending forward is cancelled before finishing, so MainActivity does not open
			// after the user has chosen to leave.
			handler.removeCallbacksAndMessages(null);
			finish();
		}
	}
}
