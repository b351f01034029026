/*
 * Screen for binding an email address to the logged-in account. The user types an address, and a
 * clear icon empties the field. The confirm button validates the address locally, then a
 * background thread sends it with the stored id and token through UserDataManager.bindEmail. The
 * thread turns the reply into BIND_EMAIL, GET_ERROR or NET_ERROR and posts it to the handler. The
 * handler closes the progress dialog and either returns the address as the "email" extra or shows
 * a toast.
 */
package com.weltavia.wheat;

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
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackBaseActivity;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定邮箱界面
 *
 */
public class BindEmailActivity extends SwipeBackBaseActivity implements View.OnClickListener {

	private ImageView image_forget_code;
	private EditText emailEditText;
	private TextView sureTextView;
	/**
	 * Message codes sent from the worker thread to the handler.
	 */
	private final int NET_ERROR = 0, GET_ERROR = 1, BIND_EMAIL = 2;

	@Override
	protected void initView() {
		super.initView();
		View view = View.inflate(context, R.layout.activity_bind_email, null);
		emailEditText = (EditText) getView(view, R.id.et_be_email);
		sureTextView = (TextView) getView(view, R.id.tv_be_sure);
		image_forget_code = (ImageView) getView(view, R.id.image_forget_code);
		// The clear icon starts hidden because the field is empty; the text watcher shows it once
		// the field holds non-blank text.
		image_forget_code.setVisibility(View.INVISIBLE);
		containerBaseLayout.addView(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.bind_email);
		topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
		titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
		backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
		moreBaseLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		sureTextView.setOnClickListener(this);
		image_forget_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailEditText.setText("");
				image_forget_code.setVisibility(View.INVISIBLE);
			}
		});
		emailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				String ss = s.toString().trim();
				if (Util.isEmpty(ss)) {
					image_forget_code.setVisibility(View.INVISIBLE);
				} else {
					image_forget_code.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs last and sees the edited text, so its check decides the
				// icon's final visibility; whitespace-only input counts as empty.
				String ss = s.toString().trim();
				if (Util.isEmpty(ss)) {
					image_forget_code.setVisibility(View.INVISIBLE);
				} else {
					image_forget_code.setVisibility(View.VISIBLE);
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
	public void onClick(View v) {
		bindEmail();
	}

	public boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 绑定邮箱
	 */
	private void bindEmail() {
		// Empty input and malformed input get separate toasts; only a valid address shows the
		// progress dialog and starts the request.
		if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.input_email);
		} else if (!isEmail(emailEditText.getText().toString().trim())) {
			TipUtils.showToast(context, R.string.email_style_error);
		} else {
			TipUtils.showProgressDialog(context, R.string.binding);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String id = UserInfoUtils.getUserInfo(context, "id");
					String token = UserInfoUtils.getUserInfo(context, "token");
					ParseModel model =UserDataManager.bindEmail(id, emailEditText
							.getText().toString().trim(), token);
					Message msg = handler.obtainMessage();
					if (model != null) {
						// Code 200 means success. A code accepted by
						// CodeCompareUtils.isMoreThanZero carries an error body, which is parsed
						// into ErrorModel for its message. Any other code, or no reply at all, is
						// treated as a network error.
						if (model.getCode().equals("200")) {
							msg.what = BIND_EMAIL;
						} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
							// 获取数据错误时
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
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch so the dialog closes on every outcome, success or
			// failure.
			TipUtils.dismissProgressDialog();
			switch (msg.what) {
			// 绑定邮箱成功
			case BIND_EMAIL:
				Intent intent = new Intent();
				intent.putExtra("email", emailEditText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
			// 获取数据错误
			case GET_ERROR:
				ErrorModel model = (ErrorModel) msg.obj;
				TipUtils.showToast(context, model.getMessage());
				break;
			// 网络异常
			case NET_ERROR:
				TipUtils.showToast(context, R.string.net_error);
				break;
			}
		}
	};
}
