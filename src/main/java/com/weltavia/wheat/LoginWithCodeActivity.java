/*
 * Lets a user sign in with a phone number and an SMS verification code. The region picker returns
 * a dial code and a region name through onActivityResult; sendCode uses the dial code for its
 * request, and the LOGIN case saves both for initValues to restore on the next visit. Each network
 * call runs on its own thread and reports back through handler as one message, so toasts, the
 * countdown label and the move to MainActivity all happen on the main thread. A successful send
 * starts showTime, whose shared time counter blocks new send requests until it runs out.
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
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码登录
 */
public class LoginWithCodeActivity extends BaseActivity implements View.OnClickListener {

	/** 城市区号 */
	private String cityCode = "86";
	/** 城市名称 */
	private String cityName = "中国";

	private static final int NET_ERROR = 0;
	private static final int GET_ERROR = 1;
	private static final int GET_VERIFY_CODE = 2;
	private static final int GET_CODE_AGAIN = 3;
	private static final int AFTER_SECOND = 4;
	private static final int LOGIN = 5;

	// 城市区号
	private TextView cityNumTextView;
	// 选择城市
	private TextView cityTextView;
	// 电话号码
	private EditText telEditText;
	// 获取验证码
	private TextView getCodeTextView;
	// 验证码输入框
	private EditText codeEditText;
	// 登录按钮
	private TextView loginTextView;
	 /** 清除电话输入的图标 */
    private ImageView image_regist_clearphone;
    /** 清除获取验证码输入的图标 */
    private ImageView image_regist_code;
    /** 验证码 */
	private String code;
	/** 验证码一分钟倒计时 */
	private int time;
	/** 倒计时定时器 */
	private Timer countDownTimer;

	@SuppressWarnings("HandlerLeak")
	private Handler handler = new Handler() {
		// Every result from a worker thread or the timer arrives here as a single message whose
		// what value picks the case below.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Countdown ticks and the resend prompt are not answers to a request that opened the
			// progress dialog, so only the other messages close it.
			if (msg.what != AFTER_SECOND && msg.what != GET_CODE_AGAIN) {
				TipUtils.dismissProgressDialog();
			}
			switch (msg.what) {
			case NET_ERROR:
				TipUtils.showToast(context, R.string.net_error);
				break;

			case GET_ERROR:
				ErrorModel errorModel = (ErrorModel) msg.obj;
				TipUtils.showToast(context, errorModel.getMessage());
				break;

			case GET_VERIFY_CODE:
				showTime();
				break;
			case GET_CODE_AGAIN:
				getCodeTextView.setText(R.string.send_code_again);
				break;
			case AFTER_SECOND:
				String latter = context.getResources().getString(R.string.send_latter);
				// arg1 carries the seconds left, so 42 shows "42" followed by the send_latter
				// text.
				getCodeTextView.setText(msg.arg1 + latter);
				break;
			case LOGIN:
				LoginModel model=(LoginModel)msg.obj;
				//保存个人信息
				UserInfoUtils.saveUserInfo(context, model);
				// The dial code and region name are stored next to the user data so initValues can
				// preselect them next time.
				UserInfoUtils.saveUserInfo(context, "phone_code", cityCode);
				UserInfoUtils.saveUserInfo(context, "city_name", cityName);
				Intent intent=new Intent(context,MainActivity.class);
				startActivity(intent);
				//友盟统计登陆id
				MobclickAgent.onProfileSignIn(UserInfoUtils.getUserInfo(context, "id"));
				// Finishing here means pressing back on the home screen does not return to the
				// login form.
				finish();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void initView() {
		View view = View
				.inflate(context, R.layout.activity_login_with_code, null);
		cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
		cityTextView = (TextView) getView(view, R.id.tv_register_city);
		telEditText = (EditText) getView(view, R.id.et_lwc_tel);
		getCodeTextView = (TextView) getView(view, R.id.tv_lwc_get_code);
		codeEditText = (EditText) getView(view, R.id.et_lwc_code);
		loginTextView = (TextView) getView(view, R.id.tv_lwc_login);
		image_regist_clearphone=(ImageView) getView(view, R.id.image_regist_clearphone);
		image_regist_code=(ImageView) getView(view, R.id.image_regist_code);
		//隐藏叉号
		image_regist_clearphone.setVisibility(View.INVISIBLE);
		image_regist_code.setVisibility(View.INVISIBLE);
		containerBaseLayout.addView(view);

	}

	@Override
	protected void initValues() {
		initTop();
		SystemUtil.showSystemKeyBoard(context,telEditText);
		String phone_code = UserInfoUtils.getUserInfo(context, "phone_code");
		String city = UserInfoUtils.getUserInfo(context, "city_name");
		// The defaults "86" and "中国" stay in place only when no dial code has been saved;
		// otherwise the saved name replaces the default name along with the code.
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
		loginTextView.setOnClickListener(this);
		//点击清空电话框输入的文字
		image_regist_clearphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				image_regist_clearphone.setVisibility(View.INVISIBLE);
				 // Emptying the field also runs the phone watcher, which keeps the icon hidden for
				 // an empty value.
				 telEditText.setText("");
			}
		});
		//点击清空获取验证码输入的文字
		image_regist_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				image_regist_code.setVisibility(View.INVISIBLE);
				 codeEditText.setText("");
			}
		});
		//监听验证码输入的改变
		codeEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//获取输入框中的文字
                String ss = s.toString().trim();
                // Whitespace-only input counts as empty because the text is trimmed first, so the
                // icon stays hidden for it.
                if(Util.isEmpty(ss)){
                    //为空隐藏清除图标
                	image_regist_code.setVisibility(View.INVISIBLE);
                }else{
                    //显示清除图标
                	image_regist_code.setVisibility(View.VISIBLE);
                }
			}
		});
		//监听电话号码输入的变化
		telEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			    //获取输入框中的文字
                String ss = s.toString().trim();
                if(Util.isEmpty(ss)){
                    //为空隐藏清除图标
                	image_regist_clearphone.setVisibility(View.INVISIBLE);
                }else{
                    //显示清除图标
                	image_regist_clearphone.setVisibility(View.VISIBLE);
                }
			}
		});
	}

	/**
	 * onResume and onPause report this screen's visible period to the analytics SDK.
	 */
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer keeps its thread from posting ticks to handler after the activity is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void initTop() {
		titleBaseTextView.setText(R.string.login_with_code);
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
		// 选择国家
		case 3:
			if (resultCode == -1) {
				cityCode = data.getStringExtra("code");
				cityName = data.getStringExtra("name");
				cityNumTextView.setText("+" + cityCode);
				Log.i("dev", "cityCode==" + cityCode);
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
		// 选择城市
		case R.id.tv_register_city:
			Intent it = new Intent(context, AreaPhoneListActivity.class);
			startActivityForResult(it, 3);
			break;
		// 获取验证码
		case R.id.tv_lwc_get_code:
			// time is above zero while a countdown runs, so taps then are ignored; it starts at 0
			// and ends at -1, both of which allow a send.
			if (time <= 0) {
			sendCode();
			}
			break;
		case R.id.tv_lwc_login:
			checkInfo();
			break;
		}

	}

	/**
	 * 获取随机码
	 */
	private String getCode() {
		// Builds a four-digit string with no repeated digit by removing each chosen digit from the
		// pool, which shrinks from 10 to 7 characters; for example nextInt(10) = 3 picks '3' and
		// leaves "012456789", then nextInt(9) = 3 picks '4'.
		StringBuffer sb = new StringBuffer();
		String str = "0123456789";
		Random r = new SecureRandom();
		for (int i = 0; i < 4; i++) {
			int num = r.nextInt(str.length());
			sb.append(str.charAt(num));
			str = str.replace((str.charAt(num) + ""), "");
		}
		return sb.toString();
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		// A blank number only shows a toast; no thread starts and no dialog opens.
		final String tel = telEditText.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			TipUtils.showToast(context, R.string.input_tel);
		} else {
			TipUtils.showProgressDialog(context, R.string.get_verify_coding);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 获取验证码
					 code = getCode();
					// 发送验证码
					ParseModel sms = UserDataManager.sendSmsLoginWithCode(context, tel, cityCode);
					Message msg=handler.obtainMessage();
					// Response code "201" starts the countdown and "400" carries an error body
					// whose message is shown; a null response or any other code is reported as a
					// network error.
					if (sms != null) {
						//发送验证码成功
						 if (sms.getCode().equals("201")) {
							msg.what=GET_VERIFY_CODE;
						}
						 //服务器发送信息错误
						 else if (sms.getCode().equals("400")) {
							 ErrorModel errorModel=ModelUtil.getModel(ErrorModel.class, sms.getResult(), false);
							 msg.what=GET_ERROR;
							 msg.obj=errorModel;
						}
						//网络错误
						 else {
							msg.what=NET_ERROR;
						}
					}
					//网络错误
					 else {
						msg.what=NET_ERROR;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}

	}
	/**
	 * 登录
	 */
	private void login() {
		TipUtils.showProgressDialog(context, R.string.logining);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//验证码
				String code = codeEditText.getText().toString().trim();
				//请求登陆
				ParseModel login = UserDataManager.loginWithCode(telEditText
						.getText().toString().trim(), cityCode, code);
				Message msg=handler.obtainMessage();
				// "201" is parsed into a LoginModel for the LOGIN case; other codes that
				// CodeCompareUtils.isMoreThanZero accepts become a server error message;
				// everything else, including a null response, is reported as a network error.
				if (login != null) {
					//登录成功
					 if (login.getCode().equals("201")) {
						 LoginModel model = ModelUtil.getModel(LoginModel.class,
								 login.getResult(), false);
						 msg.what=LOGIN;
						 msg.obj=model;
					}
					//服务器返回错误
					 else if (CodeCompareUtils.isMoreThanZero(login.getCode())) {
						 ErrorModel errorModel=ModelUtil.getModel(ErrorModel.class, login.getResult(), false);
						 msg.what=GET_ERROR;
						 msg.obj=errorModel;
					}
					//网络错误
					 else {
						 msg.what=NET_ERROR;
					}
				}
				//网络错误
				 else {
					 msg.what=NET_ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	/**
	 * 验证用户输入信息
	 */
	private void checkInfo() {
		// The phone number is checked before the code, so only one toast appears, and login starts
		// only when both fields are non-blank after trimming.
		if (TextUtils.isEmpty(telEditText.getText().toString()
				.trim())) {
			TipUtils.showToast(context, R.string.input_tel);
		} else if (TextUtils.isEmpty(codeEditText.getText().toString()
				.trim())) {
			TipUtils.showToast(context, R.string.input_code);
		} else {
			login();
		}

	}

	/**
	 * 设置一分钟倒计时
	 */
	private void showTime() {
		// The task runs at once and then every 1000 ms: runs 1 to 60 post 60 down to 1, the 61st
		// sees 0, cancels the timer and posts the resend prompt, and the final decrement leaves
		// time at -1.
		time = 60;
		final Timer timer = new Timer();
		// Kept in a field so onDestroy can cancel a countdown that is still running.
		countDownTimer = timer;
		timer.schedule(new TimerTask() {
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
