/*
 * Prompt screen titled with the tip string, offering register or login on the swipe-back base. A
 * logged-in user is forwarded to MainActivity one second after initValues, through a delayed
 * message on the handler, and onDestroy clears that message. Back must be pressed twice within
 * three seconds to finish the screen.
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

import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackBaseActivity;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class StartToastActivity extends SwipeBackBaseActivity implements View.OnClickListener {
	private TextView registerTextView;
	private TextView loginTextView;
	/**
	 * Any message it receives opens MainActivity and finishes this screen; only what 0 is sent,
	 * delayed by 1000 ms.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
			finish();
		};
	};

	@Override
	protected void initView() {
		super.initView();
		View view = View.inflate(context, R.layout.activity_try_start_toast, null);
		registerTextView = getView(view, R.id.tv_register);
		loginTextView = getView(view, R.id.tv_login);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.tip);
		// Hides the inherited more area, since this screen only needs the title.
		moreBaseLayout.setVisibility(View.GONE);
		if (UserInfoUtils.isLogin(context)) {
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
		// A null token matches every pending callback and message. This stops the delayed forward
		// from starting MainActivity after this screen is destroyed, for example when back is
		// pressed twice within that first second.
		handler.removeCallbacksAndMessages(null);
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

		}
		startActivity(intent);
	}

	/**
	 * Starts at 0, so the first back press always shows the exit toast rather than finishing.
	 */
	private long exitTime;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	protected void dialog() {
		long now_time = System.currentTimeMillis();
		// A second press at most 3000 ms after the toast finishes; a later one shows the toast
		// again and restarts the window.
		if (now_time - exitTime > 3000) {
			Toast toast = Toast.makeText(this, R.string.eixt_soft, Toast.LENGTH_SHORT);
			toast.show();
			exitTime = now_time;
		} else {
			finish();
		}
	}
}
