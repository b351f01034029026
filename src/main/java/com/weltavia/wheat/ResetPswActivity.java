/*
 * Resets an account password by phone number: the user picks a dialing code, requests an SMS
 * verification code, then submits the phone number, code and a new password. Network calls run on
 * background threads and report back through handler, which dismisses the progress dialog and
 * shows the result. A successful send starts a Timer that posts AFTER_SECOND once a second and
 * finally GET_CODE_AGAIN, and the shared time field blocks resending while it is above zero. After
 * a successful reset the stored session is replaced by the returned login data and MainActivity
 * starts in a fresh task.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.ActivityUtils;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPswActivity extends BaseActivity implements View.OnClickListener {
	private final String VERIFY_CODE_ERROR = "verify code error";
	/** 手机号码 */
	private EditText telEditText;
	/** 获取验证码 */
	private TextView getCodeTextView;
	/** 验证框框 */
	private EditText codeEditText;
	/** 密码 */
	private EditText pswEditText;

	/** 完成 */
	private TextView finishTextView;

	/** 区号 */
	private TextView cityNumTextView, cityTextView;
	/**删除手机号码按钮，删除验证码按钮，清空密码按钮*/
	private ImageView image_regist_clearphone, image_regist_codeclear,
			image_reset_secretclear;

	private String code;

	/**
	 * Seconds left before another code may be requested; onClick only sends while it is zero or
	 * below. The timer thread writes it in showTime and the UI thread reads it.
	 */
	private int time;

	/**
	 * Current countdown Timer, kept so showTime and onDestroy can cancel it.
	 */
	private Timer countDownTimer;

	/**
	 * Values for Message.what posted to handler; AFTER_SECOND and GET_CODE_AGAIN come from the
	 * countdown, the others from the network threads.
	 */
	private static final int NET_ERROR = 0;
	private static final int GET_ERROR = 1;
	private static final int GET_VERIFY_CODE = 2;
	private static final int GET_CODE_AGAIN = 3;
	private static final int AFTER_SECOND = 4;
	private static final int FINISH = 5;
	/**
	 * Dialing code and country shown above the phone field and sent with both requests; these
	 * defaults hold until a stored choice or the picker result replaces them.
	 */
	private String cityCode = "86";
	private String cityName = "中国";

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_reset_psw, null);

		cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
		cityTextView = (TextView) getView(view, R.id.tv_register_city);
		telEditText = (EditText) getView(view, R.id.et_rp_tel);
		getCodeTextView = (TextView) getView(view, R.id.tv_rp_get_code);
		codeEditText = (EditText) getView(view, R.id.et_rp_code);
		pswEditText = (EditText) getView(view, R.id.et_rp_login_psw);
		finishTextView = (TextView) getView(view, R.id.tv_rp_finish);

		image_regist_clearphone = (ImageView) getView(view,
				R.id.image_regist_clearphone);
		image_regist_codeclear = (ImageView) getView(view,
				R.id.image_regist_codeclear);
		image_reset_secretclear = (ImageView) getView(view,
				R.id.image_reset_secretclear);

		// Clear buttons start hidden because the fields start empty; the text watchers show them
		// once there is non-blank text.
		image_regist_clearphone.setVisibility(View.INVISIBLE);
		image_regist_codeclear.setVisibility(View.INVISIBLE);
		image_reset_secretclear.setVisibility(View.INVISIBLE);

		containerBaseLayout.addView(view);
	}

	@Override
	protected void initValues() {
		initTop();
		SystemUtil.showSystemKeyBoard(context, telEditText);
		// Restores the dialing code and country saved after an earlier successful reset (see
		// FINISH); both are replaced together, and only when a code was stored.
		String phone_code = UserInfoUtils.getUserInfo(context, "phone_code");
		String city = UserInfoUtils.getUserInfo(context, "city_name");
		if (!TextUtils.isEmpty(phone_code)) {
			cityCode = phone_code;
			cityName = city;
		}
		cityNumTextView.setText("+" + cityCode);
		cityTextView.setText(cityName);
	}

	@Override
	protected void initListeners() {
		cityTextView.setOnClickListener(this);
		getCodeTextView.setOnClickListener(this);
		finishTextView.setOnClickListener(this);

		/** 删除手机号码部分 */
		image_regist_clearphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				telEditText.setText("");
				image_regist_clearphone.setVisibility(View.INVISIBLE);
			}
		});
		/** 删除验证码部分 */
		image_regist_codeclear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				codeEditText.setText("");
				image_regist_codeclear.setVisibility(View.INVISIBLE);
			}
		});
		/** 清空密码部分 */
		image_reset_secretclear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pswEditText.setText("");
				image_reset_secretclear.setVisibility(View.INVISIBLE);
			}
		});

		/** telEditText添加监听事件，监听输入的字符串 */
		telEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so whitespace-only input counts as empty and keeps the clear button
				// hidden.
				String ss = s.toString().trim();
				if (Util.isEmpty(ss)) {
					image_regist_clearphone.setVisibility(View.INVISIBLE);
				} else {
					image_regist_clearphone.setVisibility(View.VISIBLE);
				}
			}
		});
		/** pswEditText添加监听事件，监听输入的字符串 */
		pswEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String ss = s.toString().trim();
				if (Util.isEmpty(ss)) {
					image_reset_secretclear.setVisibility(View.INVISIBLE);
				} else {
					image_reset_secretclear.setVisibility(View.VISIBLE);
				}
			}
		});
		/** codeEditText添加监听事件，监听输入的字符串 */
		codeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String ss = s.toString().trim();
				if (Util.isEmpty(ss)) {
					image_regist_codeclear.setVisibility(View.INVISIBLE);
				} else {
					image_regist_codeclear.setVisibility(View.VISIBLE);
				}
			}
		});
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
		// Stops the countdown so its TimerTask no longer posts to the handler once the screen is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void initTop() {
		titleBaseTextView.setText(R.string.reset_psw);
		topHeaderLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		titleBaseTextView.setTextColor(getResources().getColor(R.color.black));

		backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(
				R.mipmap.back_black, 0, 0, 0);
		moreBaseLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 3 is the one onClick uses to open AreaPhoneListActivity; the picker returns
		// the dialing code under "code" and the country name under "name".
		case 3:
			if (resultCode == RESULT_OK) {
				cityCode = data.getStringExtra("code");
				cityName = data.getStringExtra("name");
				cityNumTextView.setText("+" + cityCode);
				Log.i("dev", "cityCode==" + cityCode);
				cityTextView.setText(cityName);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rp_get_code:
			// Taps are ignored while the countdown runs; time is zero or below only before any
			// send or after the last tick.
			if (time <= 0) {
				sendCode();
			}
			break;
		case R.id.tv_rp_finish:
			checkInfo();
			break;
		case R.id.tv_register_city:
			Intent intent = new Intent(context, AreaPhoneListActivity.class);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}

	}

	/** 生成4位互不相同的数字验证码 */
	private String getCode() {
		StringBuffer sb = new StringBuffer();
		String str = "0123456789";
		Random r = new SecureRandom();
		for (int i = 0; i < 4; i++) {
			int num = r.nextInt(str.length());
			sb.append(str.charAt(num));
			// Removing the drawn digit from the pool keeps the four digits distinct: drawing index
			// 3 from "0123456789" appends '3' and leaves "012456789", so the next draw is from 9
			// digits.
			str = str.replace((str.charAt(num) + ""), "");
		}
		return sb.toString();
	}

	private void sendCode() {
		final String tel = telEditText.getText().toString().trim();
		// Without a phone number no request or dialog starts; only a hint is shown.
		if (TextUtils.isEmpty(tel)) {
			TipUtils.showToast(context, R.string.input_tel);
		} else {
			// The dialog stays up until handleMessage receives the thread's result; each branch
			// below posts exactly one message.
			TipUtils.showProgressDialog(context, R.string.get_verify_coding);
			new Thread(
					new Runnable() {
				@Override
				public void run() {
					code = getCode();
					ParseModel model = UserDataManager
							.sendSmsResetPassword(context, tel, cityCode);
					Message msg = handler.obtainMessage();
					// 200 and 204 both count as sent and start the countdown; 400 carries an
					// ErrorModel parsed from the result body; any other code, or no response, is
					// shown as a network error.
					if (model != null) {
						if (model.getCode().equals("204")
								|| model.getCode().equals("200")) {
							msg.what = GET_VERIFY_CODE;
						} else if (model.getCode().equals("400")) {
							ErrorModel errorModel = ModelUtil.getModel(
									ErrorModel.class, model.getResult(), false);
							msg.what = GET_ERROR;
							msg.obj = errorModel;
						} else {
							msg.what = NET_ERROR;
						}
					} else {
						msg.what = NET_ERROR;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Submits the reset on a background thread and posts FINISH with the returned LoginModel,
	 * GET_ERROR with a parsed ErrorModel, or NET_ERROR; field values are trimmed the same way
	 * checkInfo validated them.
	 */
	private void reset() {
		TipUtils.showProgressDialog(context, R.string.editing);
		new Thread(
				new Runnable() {
			@Override
			public void run() {
				String tel = telEditText.getText().toString().trim();
				String password = pswEditText.getText().toString().trim();
				String verify_code = codeEditText.getText().toString().trim();
				UserInfoUtils.getUserInfo(context, "id");
				ParseModel model = UserDataManager.resetPsw(cityCode, tel,
						password, verify_code);
				Message msg = handler.obtainMessage();
				if (model != null) {
					if (model.getCode().equals("204")
							|| model.getCode().equals("200")) {
						LoginModel errorModel = ModelUtil.getModel(
								LoginModel.class, model.getResult(), false);
						msg.what = FINISH;
						msg.obj = errorModel;
					} else {
						// Non-success codes that CodeCompareUtils.isMoreThanZero accepts carry an
						// error body; the rest are reported as a network failure.
						if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
							ErrorModel errorModel = ModelUtil.getModel(
									ErrorModel.class, model.getResult(), false);
							msg.what = GET_ERROR;
							msg.obj = errorModel;
						} else {
							msg.what = NET_ERROR;
						}
					}
				} else {
					msg.what = NET_ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Checks phone, code and password presence, then password length, in that order, and shows
	 * only the first failing hint; reset runs only when all pass.
	 */
	private void checkInfo() {
		/** 手机号码 */
		if (TextUtils.isEmpty(telEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_tel);
			/** 验证码 */
		} else if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_code);
			/** 密码 */
		} else if (TextUtils.isEmpty(pswEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_psw);
		} else if ((pswEditText.getText().toString().trim().length() < 6)
				|| (pswEditText.getText().toString().trim().length() > 20)) {
			TipUtils.showToast(context, R.string.psw_length);
		} else {
			reset();
		}
	}

	/**
	 * Created during construction on the main thread, so its no-argument constructor binds it to
	 * that looper; results from the worker threads and the timer are applied to the views here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Countdown ticks are not paired with a progress dialog, so only replies from sendCode
			// and reset dismiss it.
			if (msg.what != AFTER_SECOND && msg.what != GET_CODE_AGAIN) {
				TipUtils.dismissProgressDialog();
			}
			switch (msg.what) {
			case NET_ERROR:
				TipUtils.showToast(context, R.string.net_error);
				break;
			case GET_ERROR:
				ErrorModel errorModel = (ErrorModel) msg.obj;
				// Error code "231" gets the verify-code message; any other code, or a missing
				// error body, falls back to the network-error text.
				String code = errorModel == null ? null : errorModel.getCode();
				if ("231".equals(code)) {
					TipUtils.showToast(context, R.string.verify_code_error);
				} else {
					TipUtils.showToast(context, R.string.net_error);
				}
				break;
			case GET_VERIFY_CODE:
				// The countdown starts only after the server accepts the send, so a failed request
				// leaves the button usable.
				showTime();
				TipUtils.showToast(context, R.string.code_send_success);
				break;
			case GET_CODE_AGAIN:
				getCodeTextView.setText(R.string.send_code_again);
				break;
			case AFTER_SECOND:
				String show = context.getResources().getString(
						R.string.send_latter);
				// arg1 carries the remaining seconds, e.g. 60 then 59, each placed before the
				// send_latter text.
				getCodeTextView.setText(msg.arg1 + show);
				break;
			case FINISH:
				// Clears the previous category and token and resets the stored user info before
				// the returned login data is saved.
				UserInfoUtils.saveUserInfo(context, "cat_id", "");
				UserInfoUtils.saveUserInfo(context, "cat_name", "");
				UserInfoUtils.saveUserInfo(context, "token", "");
				UserInfoUtils.resetUserInfo(context);
				UserInfoUtils.saveUserInfo(context, (LoginModel) msg.obj);
				// Saving the dialing code and country lets initValues preselect them next time.
				UserInfoUtils.saveUserInfo(context, "phone_code", cityCode);
				UserInfoUtils.saveUserInfo(context, "city_name", cityName);
				// Clears the tracked live activities and starts MainActivity with CLEAR_TASK and
				// NEW_TASK, so it becomes the root of a fresh task and Back does not return here.
				ActivityUtils.getInstance().getAliveActivity().clear();
				Intent intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// The analytics sign-in uses the id read back after the new login data was saved.
				MobclickAgent.onProfileSignIn(UserInfoUtils.getUserInfo(
						context, "id"));
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts a 60-second countdown that ticks at once and then every 1000 ms; any previous timer
	 * is cancelled first so two tasks never decrement time together.
	 */
	private void showTime() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		time = 60;
		final Timer timer = new Timer();
		countDownTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks show 60 down to 1. On the next tick time is 0, so the task cancels the
				// local timer it runs on (countDownTimer may already point to a newer one), the
				// button switches to the resend text, and time ends at -1, which lets onClick send
				// again.
				if (time <= 0) {
					timer.cancel();
					handler.sendEmptyMessage(GET_CODE_AGAIN);
				} else {
					handler.obtainMessage(AFTER_SECOND, time, 0).sendToTarget();
				}
				time--;
			}
		}, 0, 1000);

	}

}
