/*
 * A prompt screen with a "tip" title that asks the user to register or log in. It repeats
 * StartActivity's flow without the try option: a logged-in user is sent to MainActivity after 1000
 * ms by a delayed handler message, and Back needs two presses within 3 seconds to leave. onDestroy
 * and the exit path remove message 0, so the forward does not run after the screen is gone.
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

import com.weltavia.wheat.R;
import com.weltavia.wheat.base.SwipeBackBaseActivity;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class StartToastActivity extends SwipeBackBaseActivity implements
		View.OnClickListener {

	private TextView loginTextView, registerTextView;
	private long exitTime;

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
		// The base initView runs first, then this screen's content is added to its container.
		super.initView();
		View v = View.inflate(context, R.layout.activity_try_start_toast, null);
		registerTextView = (TextView) getView(v, R.id.tv_register);
		loginTextView = (TextView) getView(v, R.id.tv_login);
		addViewToContainer(v);

	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.tip);
		moreBaseLayout.setVisibility(View.GONE);

		if (UserInfoUtils.isLogin(context)) {
			// Sends message 0 with a 1000 ms delay. onDestroy and dialog remove only message 0.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void initListeners() {
		registerTextView.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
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
	protected void onDestroy() {
		// Removes the pending forward before teardown, so the handler does not start MainActivity
		// from a destroyed screen.
		handler.removeMessages(0);
		super.onDestroy();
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
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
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
		// Same 3000 ms window as StartActivity: the first press shows a toast, and a second press
		// inside the window cancels the forward and finishes.
		if ((nowTime - exitTime) > 3000) {
			Toast toast = Toast.makeText(this, R.string.eixt_soft,
					Toast.LENGTH_SHORT);
			toast.show();
			exitTime = nowTime;
		} else {
			handler.removeMessages(0);
			finish();
		}
	}
}
