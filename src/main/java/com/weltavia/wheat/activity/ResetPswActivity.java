/*
 * Runs a password reset by phone number: the user picks a country code, asks for an SMS code, then
 * submits phone, code and new password. The click handler either starts the SMS request (sendCode)
 * or validates the form (checkInfo) and then calls reset. Both requests run on plain threads and
 * report back only through handler messages, which update views on the main thread. A successful
 * SMS request starts a one-second Timer countdown in showTime that shares the time field with
 * onClick. A successful reset caches the returned login data and restarts MainActivity in a fresh
 * task.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.albetia.utils.tools.ActivityUtils;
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

	/** 倒计时结束，可重新获取验证码 */
	private static final int GET_CODE_AGAIN = 3;
	/** 倒计时刷新 */
	private static final int AFTER_SECOND = 4;
	/** 获取验证码成功 */
	private static final int GET_VERIFY_CODE = 2;
	/** 请求返回错误 */
	private static final int GET_ERROR = 1;
	/** 网络异常 */
	private static final int NET_ERROR = 0;
	/** 修改密码完成 */
	private static final int FINISH = 5;
	private final String VERIFY_CODE_ERROR = "verify code error";

	private EditText telEditText, pswEditText, codeEditText;
	private ImageView image_regist_clearphone, image_regist_codeclear, image_reset_secretclear;

	private TextView cityNumTextView, getCodeTextView, finishTextView, cityTextView;
	/**
	 * cityCode starts as "86" and cityName is set from a string resource in initView; initValues
	 * or the area picker result can replace both, and cityCode is sent with both the SMS and the
	 * reset request.
	 */
	private String cityName, cityCode = "86", code;

	/**
	 * Seconds left before another code may be requested; 0 or below means the get-code button is
	 * live. The Timer thread writes it and onClick reads it.
	 */
	private int time;

	/** Countdown timer started in showTime, cancelled when the activity is destroyed. */
	private Timer countdownTimer;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_reset_psw, null);
		cityName = getString(R.string.china);
		cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
		cityTextView = (TextView) getView(view, R.id.tv_register_city);
		telEditText = (EditText) getView(view, R.id.et_rp_tel);
		getCodeTextView = (TextView) getView(view, R.id.tv_rp_get_code);
		codeEditText = (EditText) getView(view, R.id.et_rp_code);
		pswEditText = (EditText) getView(view, R.id.et_rp_login_psw);
		finishTextView = (TextView) getView(view, R.id.tv_rp_finish);
		image_regist_clearphone = (ImageView) getView(view, R.id.image_regist_clearphone);
		image_regist_codeclear = (ImageView) getView(view, R.id.image_regist_codeclear);
		image_reset_secretclear = (ImageView) getView(view, R.id.image_reset_secretclear);

		// The clear icons start hidden; the text watchers below show each one only while its field
		// holds non-blank text.
		image_regist_clearphone.setVisibility(View.INVISIBLE);
		image_regist_codeclear.setVisibility(View.INVISIBLE);
		image_reset_secretclear.setVisibility(View.INVISIBLE);
		// The inflated layout is shown by adding it to the container supplied by BaseActivity
		// rather than by setContentView.
		containerBaseLayout.addView(view);
	}

	@Override
	protected void initValues() {
		initTop();
		SystemUtil.showSystemKeyBoard(context, telEditText);
		// 获取用户的国家码，设置国家码和国家名
		String phone_code = UserInfoUtils.getUserPhoneCode(context);
		String city = UserInfoUtils.getCityNameByPhoneCode(context, phone_code);
		// The stored country code and name are used only when the code is non-empty; otherwise the
		// "86" default and the name set in initView stay.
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

		image_regist_clearphone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				telEditText.setText("");
				image_regist_clearphone.setVisibility(View.INVISIBLE);
			}
		});
		image_regist_codeclear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codeEditText.setText("");
				image_regist_codeclear.setVisibility(View.INVISIBLE);
			}
		});
		image_reset_secretclear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pswEditText.setText("");
				image_reset_secretclear.setVisibility(View.INVISIBLE);
			}
		});

		// Each field has the same watcher pattern: after every edit the trimmed text decides its
		// clear icon, so a field of only spaces keeps the icon hidden.
		telEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String ss = s.toString().trim();
				if (Util.isEmpty(ss)) {
					image_regist_clearphone.setVisibility(View.INVISIBLE);
				} else {
					image_regist_clearphone.setVisibility(View.VISIBLE);
				}
			}
		});

		pswEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
		codeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
		// The timer is cancelled so no further ticks are scheduled, and queued handler messages
		// are dropped so none reach this screen's views after it is destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initTop() {
		titleBaseTextView.setText(R.string.reset_psw);
		moreBaseLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 3 is the one passed when the area picker is started from onClick; the
		// picked code and name come back in the "code" and "name" extras.
		case 3:
			// 选择国家回调，设置国家码和国家名
			if (resultCode == RESULT_OK) {
				cityCode = data.getStringExtra("code");
				cityName = data.getStringExtra("name");
				cityNumTextView.setText("+" + cityCode);
				cityTextView.setText(cityName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rp_get_code:
			// While the countdown runs, time is above zero and taps on the get-code button are
			// ignored.
			if (time <= 0) {
				sendCode();
			}
			break;
		case R.id.tv_rp_finish:
			checkInfo();
			break;
		// 选择国家
		case R.id.tv_register_city:
			Intent intent = new Intent(context, AreaPhoneListActivity.class);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	/** 生成4位不重复数字的验证码 */
	private String getCode() {
		// Builds four distinct digits by drawing from a shrinking pool: with pool "0123456789",
		// drawing index 3 appends '3' and leaves "012456789", so the next draw picks from nine
		// characters, then eight, then seven.
		StringBuffer sb = new StringBuffer();
		String str = "0123456789";
		Random r = new SecureRandom();
		for (int i = 0; i < 4; i++) {
			int num = r.nextInt(str.length());
			sb.append(str.charAt(num));
			str = str.replace("" + str.charAt(num), "");
		}
		return sb.toString();
	}

	/** 获取验证码 */
	private void sendCode() {
		final String tel = telEditText.getText().toString().trim();
		// A blank phone number stops here with a toast, before any progress dialog or request.
		if (TextUtils.isEmpty(tel)) {
			TipUtils.showToast(context, R.string.input_tel);
			return;
		}
		TipUtils.showProgressDialog(context, R.string.get_verify_coding);
		// The request runs off the main thread; its outcome is packed into one message so that
		// only the handler touches views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				code = getCode();
				ParseModel model = UserDataManager.sendSmsResetPassword(context, tel, cityCode);
				Message msg = handler.obtainMessage();
				if (model != null) {
					// Codes "204", "200" and "201" count as success and start the countdown; other
					// codes that CodeCompareUtils treats as above zero carry a parsed ErrorModel,
					// and anything else, or a null model, is reported as a network error.
					if (model.getCode().equals("204") || model.getCode().equals("200") || model.getCode().equals("201")) {
						msg.what = GET_VERIFY_CODE;
					} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
						ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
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

	/** 重置密码 */
	private void reset() {
		TipUtils.showProgressDialog(context, R.string.editing);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Phone, code and new password are all trimmed before they are sent, matching the
				// checks in checkInfo.
				String verify_code = codeEditText.getText().toString().trim();
				ParseModel model = UserDataManager.resetPsw(context, cityCode, telEditText.getText().toString().trim(), pswEditText.getText().toString().trim(),
						verify_code);
				Message msg = handler.obtainMessage();
				if (model != null) {
					// Unlike sendCode, only "204" and "200" are success here, and the result body
					// is parsed as a LoginModel for the FINISH branch.
					if (model.getCode().equals("204") || model.getCode().equals("200")) {
						LoginModel errorModel = ModelUtil.getModel(LoginModel.class, model.getResult(), false);
						msg.what = FINISH;
						msg.obj = errorModel;
					} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
						ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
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

	/**
	 * Created with the default constructor, so messages are handled on the thread that builds the
	 * activity. Workers and the Timer post here instead of touching views. Every message except the
	 * countdown ticks dismisses the progress dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Countdown ticks arrive while no dialog is open, so only request results close the
			// progress dialog.
			if (msg.what != AFTER_SECOND && msg.what != GET_CODE_AGAIN) {
				TipUtils.dismissProgressDialog();
			}
			switch (msg.what) {
			case NET_ERROR:
				TipUtils.showToast(context, R.string.net_error);
				break;
			case GET_ERROR:
				ErrorModel model = (ErrorModel) msg.obj;
				// If the error body could not be parsed, the generic network message is shown
				// instead of the server message.
				TipUtils.showToast(context, model == null ? getString(R.string.net_error) : model.getMessage());
				break;
			case GET_VERIFY_CODE:
				showTime();
				break;
			case GET_CODE_AGAIN:
				getCodeTextView.setText(R.string.send_code_again);
				break;
			case AFTER_SECOND:
				String show = context.getResources().getString(R.string.send_latter);
				// arg1 holds the seconds left, so a tick with arg1 = 42 shows "42" followed by the
				// send_latter text.
				getCodeTextView.setText(msg.arg1 + show);
				break;
			case FINISH:
				// The stored category fields are blanked and user info is reset before the new
				// login data is cached, so the new session starts from the returned LoginModel
				// alone.
				UserInfoUtils.saveUserInfo(context, "cat_id", "");
				UserInfoUtils.saveUserInfo(context, "cat_name", "");
				UserInfoUtils.resetUserInfo(context);
				LoginModel loginModel = (LoginModel) msg.obj;
				UserInfoUtils.saveCacheLoginUserInfo(context, loginModel);
				// The alive-activity list is cleared and MainActivity is started with CLEAR_TASK
				// and NEW_TASK, so it becomes the only screen in a new task.
				ActivityUtils.getInstance().getAliveActivity().clear();
				Intent intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				MobclickAgent.onProfileSignIn(UserInfoUtils.getUserID(context));
				finish();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks run in order phone, code, password, password length; only the first failing one shows
	 * a toast, and reset is called only when all pass.
	 */
	private void checkInfo() {
		if (TextUtils.isEmpty(telEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_tel);
		} else if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_code);
		} else if (TextUtils.isEmpty(pswEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_psw);
		} else if (pswEditText.getText().toString().trim().length() < 6 || pswEditText.getText().toString().trim().length() > 20) {
			TipUtils.showToast(context, R.string.psw_length);
		} else {
			reset();
		}
	}

	/** 60秒倒计时，结束后可重新获取验证码 */
	private void showTime() {
		// Ticks start at once and repeat every second: the first shows 60, then 59 down to 1; on
		// the 61st tick time is 0, so the timer stops, GET_CODE_AGAIN is sent and time drops to
		// -1, which re-enables the button.
		time = 60;
		final Timer timer = new Timer();
		countdownTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (time == 0) {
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
