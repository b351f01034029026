/*
 * Entry screen with register, login and try-it choices; a logged-in user is instead forwarded to
 * MainActivity one second after initValues runs, through a delayed what-0 message on the shared
 * handler. That pending forward is cancelled in two places: when the START_TYPE extra sends the
 * user to LoginActivity, and when the back key is pressed a second time within three seconds to
 * close the screen. The try-it choice clears the stored user values before opening MainActivity in
 * a fresh task.
 */
package com.weltavia.wheat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动界面
 */
@SuppressLint("HandlerLeak")
public class StartActivity extends BaseActivity implements View.OnClickListener {
	private TextView registerTextView;
	private TextView loginTextView;
	private TextView tryItTextView;
	/**
	 * Created with the main thread's looper while the activity is constructed. Any message opens
	 * MainActivity and finishes this screen, whatever its what value. Only what 0 is ever sent, so
	 * removeMessages(0) is enough to cancel the pending forward.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
			finish();
		};
	};
	/**
	 * A true value under this key makes initValues open LoginActivity.
	 */
	public static final String EXTRAS_START_TYPE = "START_TYPE";

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_start, null);
		registerTextView = getView(view, R.id.tv_register);
		loginTextView = getView(view, R.id.tv_login);
		tryItTextView = getView(view, R.id.tv_try_start);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		topBaseLayout.setVisibility(View.GONE);
		// For a logged-in user the delayed message is posted before the START_TYPE check and is
		// withdrawn again when LoginActivity is started.
		if (UserInfoUtils.isLogin(context)) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		Intent intent_rath = getIntent();
		// A missing extra defaults to false, so ordinary launches never open the login screen from
		// here.
		boolean isfromwebview = intent_rath.getBooleanExtra(EXTRAS_START_TYPE, false);
		if (isfromwebview) {
			handler.removeMessages(0);
			// This screen is not finished here, so it stays in the back stack under LoginActivity.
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
		// Stays null when the clicked id matches no case.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_register:
			intent = new Intent(context, RegisterActivity.class);
			break;
		case R.id.tv_login:
			intent = new Intent(context, LoginActivity.class);
			break;
		case R.id.tv_try_start:
			// Empties cat_id, cat_name and token and calls resetUserInfo, so no earlier session
			// values reach MainActivity.
			UserInfoUtils.saveUserInfo(context, "cat_id", "");
			UserInfoUtils.saveUserInfo(context, "cat_name", "");
			UserInfoUtils.saveUserInfo(context, "token", "");
			UserInfoUtils.resetUserInfo(context);
			intent = new Intent(context, MainActivity.class);
			// CLEAR_TASK only works together with NEW_TASK; with both flags the current task,
			// including this screen, is dropped, so back from MainActivity does not return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;

		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN with no repeats counts, so holding the key is one press.
		// Returning true consumes the event, so the default back handling never finishes the
		// activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Two-press exit, for example: a press at 10000 ms shows the toast and stores 10000; a second
	 * press at 12500 ms is 2500 apart (not over 3000), so it cancels the forward and finishes; a
	 * second press at 14000 ms would show the toast again instead.
	 */
	protected void dialog() {
		long now_time = System.currentTimeMillis();
		if (now_time - exitTime > 3000) {
			Toast toast = Toast.makeText(this, R.string.eixt_soft, Toast.LENGTH_SHORT);
			toast.show();
			exitTime = now_time;
		} else {
			// Drops the delayed forward so MainActivity is not started after this screen finishes.
			handler.removeMessages(0);
			finish();
		}
	}
}
