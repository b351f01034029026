/*
 * Drives phone-number registration: the user picks an area code, asks for an SMS verification
 * code, types the code and a password, and the screen then registers, links the new account to a
 * tourist id and logs in. Each network call runs on its own Thread and reports back by posting a
 * Message to the single handler, whose what is one of the int constants below. handleMessage runs
 * on the main thread, updates views and starts the next step, so the chain is register, then
 * sycUserInfo, then login. The fields tel, psw and cityCode are written on the main thread before
 * the worker that reads them is started.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.utils.tools.TipUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.base.SwipeBackBaseActivity;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RegisterModel;
import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends SwipeBackBaseActivity implements View.OnClickListener {

	private final String TAG = RegisterActivity.class.getName();

	private static final String PHONE_NUMBER_HAS_BEEN_REGISTERED = "phone number has been registered";

	private static final String VERIFY_CODE_ERROR = "verify code error";

	private TextView cityNumTextView;

	private TextView cityTextView;

	private EditText telEditText;

	private TextView getCodeTextView;

	private EditText codeEditText;

	private EditText pswEditText;

	private TextView registerTextView;

	private ImageView image_regist_clearphone,image_regist_code,image_regist_inputsecret;

	private TextView knowTextView;

	/**
	 * Message codes read by the handler; NET_ERROR is 0, which is also the what of an obtained
	 * message that no branch assigns.
	 */
	private static final int NET_ERROR = 0;

	private static final int GET_ERROR = 1;

	private static final int GET_VERIFY_CODE = 2;

	private static final int GET_CODE_AGAIN = 3;

	private static final int AFTER_SECOND = 4;

	private static final int REGISTER = 5;

	private static final int LOGIN = 6;

	private static final int SYN_USER_INFO = 7;

	/**
	 * Trimmed phone number, copied from the field by sendCode and register so the worker threads
	 * and the later login can read it.
	 */
	private String tel;

	private String code;

	/**
	 * Set by register and read again by login, so the automatic login uses the password that was
	 * just registered.
	 */
	private String psw = "";

	/**
	 * Area dialing code without the plus sign; it comes from stored user info, a default resource
	 * or the area list result, and is sent with every request.
	 */
	private String cityCode = "";

	private String cityName = "";

	@Override
	protected void initView() {
		super.initView();
		View view = View.inflate(context, R.layout.activity_register, null);
		cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
		cityTextView = (TextView) getView(view, R.id.tv_register_city);
		telEditText = (EditText) getView(view, R.id.et_register_tel);
		getCodeTextView = (TextView) getView(view, R.id.tv_register_get_code);
		codeEditText = (EditText) getView(view, R.id.et_register_code);
		pswEditText = (EditText) getView(view, R.id.et_register_psw);
		registerTextView = (TextView) getView(view, R.id.tv_register_sure);
		knowTextView = (TextView) getView(view, R.id.tv_register_shoud_know);
		image_regist_clearphone = (ImageView) getView(view, R.id.image_regist_clearphone);
		image_regist_code = (ImageView) getView(view, R.id.image_regist_code);
		image_regist_inputsecret = (ImageView) getView(view, R.id.image_regist_inputsecret);
		containerBaseLayout.addView(view);
	}

	@Override
	protected void initValues() {
		initTop();
		// A null or empty stored code falls back to the default area strings from resources;
		// otherwise the name is looked up from that code.
		String code = UserInfoUtils.getUserPhoneCode(context);
		if (TextUtils.isEmpty(code) || code == null) {
			cityCode = getString(R.string.default_city_code);
			cityName = getString(R.string.default_city_name);
		} else {
			cityCode = code;
			cityName = UserInfoUtils.getCityNameByPhoneCode(context, code);
		}
		cityNumTextView.setText("+" + cityCode);
		cityTextView.setText(cityName);
	}

	@Override
	protected void initListeners() {
		// The clear buttons start hidden and are shown by the watchers below only while their
		// field holds non-blank text.
		image_regist_clearphone.setVisibility(View.INVISIBLE);
		image_regist_code.setVisibility(View.INVISIBLE);
		image_regist_inputsecret.setVisibility(View.INVISIBLE);

		cityTextView.setOnClickListener(this);
		getCodeTextView.setOnClickListener(this);
		registerTextView.setOnClickListener(this);
		knowTextView.setOnClickListener(this);


		image_regist_clearphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				telEditText.setText("");
				image_regist_clearphone.setVisibility(View.INVISIBLE);
			}
		});

		image_regist_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				image_regist_code.setVisibility(View.INVISIBLE);
				codeEditText.setText("");
			}
		});

		image_regist_inputsecret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image_regist_inputsecret.setVisibility(View.INVISIBLE);
				pswEditText.setText("");
			}
		});

		telEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(android.text.Editable s) {
				// Trimmed first, so a field holding only spaces still hides the clear button.
				String ss = s.toString().trim();

				if (Util.isEmpty(ss)) {
					image_regist_clearphone.setVisibility(View.INVISIBLE);
				} else {
					image_regist_clearphone.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		codeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(android.text.Editable s) {
				String ss = s.toString().trim();

				if (Util.isEmpty(ss)) {
					image_regist_code.setVisibility(View.INVISIBLE);
				} else {
					image_regist_code.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		pswEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(android.text.Editable s) {
				String ss = s.toString().trim();

				if (Util.isEmpty(ss)) {
					image_regist_inputsecret.setVisibility(View.INVISIBLE);
				} else {
					image_regist_inputsecret.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		// Cancelling the timer stops further ticks, and removing pending messages keeps
		// handleMessage from touching views or starting a login after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initTop() {
		titleBaseTextView.setText(R.string.register_space);
		moreBaseLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 3 matches the request code used when opening AreaPhoneListActivity in onClick; on
		// RESULT_OK the extras "code" and "name" replace the area that is shown and sent.
		case 3:
			if (resultCode == RESULT_OK) {
				cityCode = data.getStringExtra("code");
				cityName = data.getStringExtra("name");
				cityNumTextView.setText("+" + cityCode);
				cityTextView.setText(cityName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_get_code:
			// time is 0 before the first countdown and -1 after one ends, so a new code can be
			// requested except while a countdown is running.
			if (time <= 0) {
				sendCode();
			}
			break;
		case R.id.tv_register_sure:
			register();
			break;
		case R.id.tv_register_shoud_know:
			Intent helpIntent = new Intent(context, UsingHelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.tv_register_city:
			Intent cityIntent = new Intent(context, AreaPhoneListActivity.class);
			startActivityForResult(cityIntent, 3);
			break;
		}
	}

	/**
	 * Builds four distinct digits: each chosen digit is removed from str, so for example picking
	 * index 3 gives '3', str becomes "012456789" and the next pick draws from 9 characters.
	 */
	private String getCode() {
		StringBuffer sb = new StringBuffer();
		String str = "0123456789";
		Random r = new Random();

		for (int i = 0; i < 4; i++) {
			int num = r.nextInt(str.length());
			sb.append(str.charAt(num));
			str = str.replace((str.charAt(num) + ""), "");
		}
		return sb.toString();
	}

	private void sendCode() {
		// tel is stored in the field before the thread starts so the worker reads the value
		// checked here.
		tel = telEditText.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			TipUtils.showToast(context, R.string.input_tel);
			return;
		}
		TipUtils.showProgressDialog(context, R.string.get_verify_coding);
		new Thread(new Runnable() {

			@Override
			public void run() {
				code = getCode();
				String msg = String.format(getString(R.string.your_code), code);
				// Only the phone number and area code go to the server; the reply carries its
				// status as a string code.
				ParseModel result = UserDataManager.sendSmsNew(context, tel,
						cityCode);

				Message handlerMessage = handler.obtainMessage();
				if (result != null) {
					// 204 or 200 starts the countdown; other codes accepted by
					// CodeCompareUtils.isMoreThanZero are parsed into an ErrorModel for a toast,
					// and the rest count as network errors.
					if (result.getCode().equals("204")
							|| result.getCode().equals("200")) {
						handlerMessage.what = GET_VERIFY_CODE;
					} else if (CodeCompareUtils.isMoreThanZero(result.getCode())) {
						ErrorModel error = ModelUtil.getModel(ErrorModel.class,
								result.getResult(), false);
						handlerMessage.what = GET_ERROR;
						handlerMessage.obj = error;
					} else {
						handlerMessage.what = NET_ERROR;
					}
				} else {
					handlerMessage.what = NET_ERROR;
				}
				handler.sendMessage(handlerMessage);
			}
		}).start();
	}

	private void register() {
		// Checks run in the order phone, code, password, so only the first missing field is
		// reported.
		if (TextUtils.isEmpty(telEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_tel);
			return;
		}
		if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_code);
			return;
		}

		tel = telEditText.getText().toString().trim();
		code = codeEditText.getText().toString().trim();

		psw = pswEditText.getText().toString().trim();
		if (TextUtils.isEmpty(psw)) {
			TipUtils.showToast(context, R.string.input_want_psw);
			return;
		}
		// Length is counted after trimming; 6 to 20 characters inclusive passes, so a 5-character
		// password is rejected and a 20-character one is accepted.
		if (psw.length() < 6 || psw.length() > 20) {
			TipUtils.showToast(context, R.string.psw_length);
			return;
		}
		TipUtils.showProgressDialog(context, R.string.registing);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// tel, code and psw are taken from the fields in register().
				ParseModel result = UserDataManager.register(context, cityCode,
						tel, psw, code);

				Message handlerMessage = handler.obtainMessage();
				if (result != null) {
					// 201, 204 and 200 mean success and carry a RegisterModel; any code starting
					// with "40" or "50", or exactly 422, is a server error, so for example "409"
					// takes the ErrorModel branch.
					if (result.getCode().equals("201")
							|| result.getCode().equals("204")
							|| result.getCode().equals("200")) {
						RegisterModel error = ModelUtil.getModel(
								RegisterModel.class, result.getResult(), false);
						handlerMessage.obj = error;
						handlerMessage.what = REGISTER;
					} else if (result.getCode().substring(0, 2).equals("40")
							|| result.getCode().equals("422")
							|| result.getCode().substring(0, 2).equals("50")) {
						ErrorModel error = ModelUtil.getModel(ErrorModel.class,
								result.getResult(), false);
						handlerMessage.obj = error;
						handlerMessage.what = GET_ERROR;
					} else {
						handlerMessage.what = NET_ERROR;
					}
				} else {
					handlerMessage.what = NET_ERROR;
				}
				handler.sendMessage(handlerMessage);
			}
		}).start();
	}

	private void login() {
		TipUtils.showProgressDialog(context, R.string.logining);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses tel and psw as left by register, so no fields are read again here.
				ParseModel result = UserDataManager.login(context, cityCode,
						tel, psw);

				Message handlerMessage = handler.obtainMessage();
				if (result != null) {
					// Only "201" counts as a successful login and carries a LoginModel.
					if (result.getCode().equals("201")) {
						LoginModel model = ModelUtil.getModel(LoginModel.class,
								result.getResult(), false);
						handlerMessage.what = LOGIN;
						handlerMessage.obj = model;
					} else if (CodeCompareUtils.isMoreThanZero(result.getCode())) {
						ErrorModel error = ModelUtil.getModel(ErrorModel.class,
								result.getResult(), false);
						handlerMessage.what = GET_ERROR;
						handlerMessage.obj = error;
					}
				} else {
					handlerMessage.what = NET_ERROR;
				}
				handler.sendMessage(handlerMessage);
			}
		}).start();
	}

	private int time;

	private Timer timer;

	/**
	 * 60秒倒计时，每1s更新一次
	 */
	private void showTime() {
		// Setting time to 60 before scheduling makes onClick refuse new requests at once; the task
		// runs immediately and then every 1000 ms.
		time = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// With time at 60 the first tick posts 60, the next 59 and so on; the tick that
				// finds 0 cancels the timer, posts GET_CODE_AGAIN and leaves time at -1.
				if (time == 0) {
					timer.cancel();

					handler.sendEmptyMessage(GET_CODE_AGAIN);
				} else {
					// The remaining seconds travel in arg1 so the handler can build the label
					// without reading time from another thread.
					handler.obtainMessage(AFTER_SECOND, time, 0).sendToTarget();
				}
				time--;
			}
		}, 0, 1 * 1000);
	}

	/**
	 * Created on the main thread, so every message posted by the worker threads and the timer is
	 * handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs for every message except the countdown ticks, so any open progress
			// dialog is closed by the first reply that arrives.
			if (msg.what != AFTER_SECOND && msg.what != GET_CODE_AGAIN) {
				TipUtils.dismissProgressDialog();
			}
			switch (msg.what) {
			case NET_ERROR:
				TipUtils.showToast(context, R.string.net_error);
				break;
			case GET_ERROR:
				// GET_ERROR messages always carry the ErrorModel parsed from the reply, whose
				// message is shown as is.
				ErrorModel error = (ErrorModel) msg.obj;
				TipUtils.showToast(context, error.getMessage());
				break;
			case GET_VERIFY_CODE:
				showTime();
				break;
			case GET_CODE_AGAIN:
				getCodeTextView.setText(R.string.send_code_again);
				break;
			case AFTER_SECOND:
				String msgString = context.getResources().getString(
						R.string.send_latter);
				// The label is the seconds count followed by the send_latter text, for example 59
				// and then that text.
				getCodeTextView.setText(msg.arg1 + msgString);
				break;

			case REGISTER:
				Object object = msg.obj;
				// If parsing produced no RegisterModel, the chain stops here and the progress
				// dialog is already closed.
				if (object != null && object instanceof RegisterModel) {
					RegisterModel error1 = (RegisterModel) object;

					// Links the new user id to the tourist id kept by TryStartToast before logging
					// in.
					sycUserInfo(error1.getId(),
							TryStartToast.getTouristId(RegisterActivity.this));
				}
				break;
			case LOGIN:
				UserInfoUtils.saveCacheLoginUserInfo(context,
						(LoginModel) msg.obj);
				// The tracked activity list is cleared and MainActivity starts with CLEAR_TASK and
				// NEW_TASK, so the registration screens leave the back stack.
				ActivityUtils.getInstance().getAliveActivity().clear();
				Intent data = new Intent(context, MainActivity.class);
				data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(data);
				// Reports the sign-in to analytics with the user id read after the login info has
				// been saved.
				MobclickAgent.onProfileSignIn(UserInfoUtils.getUserID(context));
				RegisterActivity.this.finish();
				break;
			case SYN_USER_INFO:
				login();
				break;
			}
		};
	};

	/**
	 * Sends the user and tourist ids to the server; on "200" it posts SYN_USER_INFO, which makes
	 * the handler call login.
	 */
	private void sycUserInfo(final String user_id, final String tourist_id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ParseModel result = UserDataManager.synUserInfo(context, user_id,
						tourist_id);

				Message handlerMessage = handler.obtainMessage();
				if (result != null) {
					// Only "200" continues to login; other positive codes become a GET_ERROR toast
					// and anything else a network error.
					if (result.getCode().equals("200")) {
						handlerMessage.what = SYN_USER_INFO;
					} else if (CodeCompareUtils.isMoreThanZero(result.getCode())) {
						ErrorModel error = ModelUtil.getModel(ErrorModel.class,
								result.getResult(), false);
						handlerMessage.what = GET_ERROR;
						handlerMessage.obj = error;
					} else {
						handlerMessage.what = NET_ERROR;
					}
				} else {
					handlerMessage.what = NET_ERROR;
				}
				handler.sendMessage(handlerMessage);
			}
		}).start();
	}
}
