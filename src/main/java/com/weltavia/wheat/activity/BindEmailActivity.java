/*
 * Lets a logged-in user bind an email address. bindEmail checks that the field is non-empty and
 * passes isEmail. It then shows a progress dialog and calls UserDataManager.bindEmail on a worker
 * thread with the stored user id and token. The worker turns the reply into one of three message
 * codes for the main-thread handler. The handler dismisses the dialog and either shows a toast or
 * returns the address to the caller.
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
import com.weltavia.wheat.R;
import com.weltavia.wheat.base.SwipeBackBaseActivity;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定邮箱
 */
public class BindEmailActivity extends SwipeBackBaseActivity implements
        View.OnClickListener {
    private EditText emailEditText;
    private TextView sureTextView;

    /**
     * Clear button for the email field; it starts hidden and is shown only while the field holds
     * non-blank text.
     */
    private ImageView image_forget_code;

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_bind_email, null);
        emailEditText = getView(view, R.id.et_be_email);
        sureTextView = getView(view, R.id.tv_be_sure);
        image_forget_code = getView(view, R.id.image_forget_code);
        image_forget_code.setVisibility(View.INVISIBLE);
        containerBaseLayout.addView(view);
        // Opens the soft keyboard on the email field as soon as the screen is built.
        SystemUtil.showSystemKeyBoard(context, emailEditText);
    }

    @Override
    protected void initValues() {
        titleBaseTextView.setText(R.string.bind_email);
        // 隐藏"更多"按钮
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
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Sees the text before the edit is applied; afterTextChanged below then sets the
                // visibility from the edited text.
                String ss = s.toString().trim();
                if (Util.isEmpty(ss)) {
                    image_forget_code.setVisibility(View.INVISIBLE);
                } else {
                    image_forget_code.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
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
        // 友盟统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only sureTextView is registered with this listener, so any click arriving here means
        // submit.
        bindEmail();
    }

    /**
     * 判断是否为合法的邮箱地址
     */
    public boolean isEmail(String email) {
        String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void bindEmail() {
        // The input is trimmed for both checks and again when sent, so surrounding spaces never
        // reach the server call.
        if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.input_email);
        } else if (!isEmail(emailEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.email_style_error);
        } else {
            TipUtils.showProgressDialog(context, R.string.binding);
            new Thread(new Runnable() {
                public void run() {
                    String id = UserInfoUtils.getUserID(context);
                    String token = UserInfoUtils.getUserToken(context);
                    ParseModel parseModel = UserDataManager.bindEmail(id,
                            emailEditText.getText().toString().trim(), token);

                    Message msg = handler.obtainMessage();
                    if (parseModel == null) {
                        msg.what = NET_ERROR;
                    } else {
                        // Code "200" means success. Any other code accepted by isMoreThanZero
                        // carries an error body, which is parsed into ErrorModel for its message.
                        // Everything else, like a null reply, counts as a network error.
                        if (parseModel.getCode().equals("200")) {
                            msg.what = BIND_EMAIL;
                        } else if (CodeCompareUtils.isMoreThanZero(parseModel
                                .getCode())) {
                            ErrorModel errorModel = ModelUtil.getModel(
                                    ErrorModel.class, parseModel.getResult(),
                                    false);
                            msg.what = GET_ERROR;
                            msg.obj = errorModel;
                        } else {
                            msg.what = NET_ERROR;
                        }
                    }

                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Message codes passed from the worker thread to the handler.
     */
    private final int NET_ERROR = 0;// 网络错误
    private final int GET_ERROR = 1;// 出错
    private final int BIND_EMAIL = 2;// 绑定邮箱成功

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every outcome first dismisses the progress dialog shown in bindEmail.
            TipUtils.dismissProgressDialog();
            switch (msg.what) {
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                case GET_ERROR:
                    ErrorModel failedModel = (ErrorModel) msg.obj;
                    // Shows the message from the server's error body.
                    TipUtils.showToast(context, failedModel.getMessage());
                    break;
                case BIND_EMAIL:
                    Intent intent = new Intent();
                    // Sends back the trimmed address as "email" with RESULT_OK.
                    intent.putExtra("email", emailEditText.getText().toString()
                            .trim());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

}
