/*
 * Logs a user in with phone number and password or through a third-party platform, and offers a
 * popup for password help. Both login paths run the server call on a new thread, then post a
 * Message to the handler, which runs on the thread that created the activity. The handler
 * dismisses the progress dialog and shows a toast, or on success stores the user data and restarts
 * MainActivity as a new task. The country code defaults to stored or resource values and is
 * replaced by the result of AreaPhoneListActivity, opened with request code 3. The activity has to
 * be still running when a response arrives, or the message is dropped.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.albetia.utils.tools.TipUtils;
import com.weltavia.wheat.ShareSdk.LoginApi;
import com.weltavia.wheat.ShareSdk.OnLoginListener;
import com.weltavia.wheat.ShareSdk.UserInfo;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.db.UserInfoManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.UsersModel;
import com.weltavia.wheat.utils.ActivityUtils;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackBaseActivity;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/***
 * 用户登录
 *
 */
public class LoginActivity extends SwipeBackBaseActivity implements
        View.OnClickListener {
    /**
     * Third-party type codes; onClick passes them to loginThirdPart, which maps each to a platform
     * name and a link code.
     */
    private static final int THIRD_PARTY_LOGIN_TYPE_WEIXIN = 0;
    private static final int THIRD_PARTY_LOGIN_TYPE_QQ = 1;
    private static final int THIRD_PARTY_LOGIN_TYPE_WEIBO = 2;
    private TextView cityNumTextView;
    private TextView cityTextView;
    private EditText telEditText;
    private EditText pswEditText;
    private ImageView image_clear_phonenumber,image_clear_secret;
    private TextView loginTextView;
    private TextView problemTextView;
    private ImageView weixinImageView;
    private ImageView qqImageView;
    private ImageView weiboImageView;
    private TextView registerNowTextView;
    /**
     * Message.what values set by the worker threads and switched on in handleMessage.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int LOGIN = 2;
    /**
     * Country code and name used for login and saved on success; set in initValues and replaced by
     * the country-picker result.
     */
    private String cityCode = "";
    private String cityName = "";

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_login, null);
        cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
        cityTextView = (TextView) getView(view, R.id.tv_register_city);
        telEditText = (EditText) getView(view, R.id.et_login_tel);
        pswEditText = (EditText) getView(view, R.id.et_login_psw);
        image_clear_phonenumber = (ImageView) getView(view,R.id.image_clear_phonenumber);
        image_clear_secret = (ImageView) getView(view,R.id.image_clear_secret);
        // Clear icons start hidden; the text watchers show them only while the trimmed field text
        // is non-empty.
        image_clear_secret.setVisibility(View.INVISIBLE);
        image_clear_phonenumber.setVisibility(View.INVISIBLE);
        loginTextView = (TextView) getView(view, R.id.tv_login_sure);
        problemTextView = (TextView) getView(view, R.id.tv_login_problem);
        weixinImageView = (ImageView) getView(view, R.id.iv_login_weixin);
        qqImageView = (ImageView) getView(view, R.id.iv_login_qq);
        weiboImageView = (ImageView) getView(view, R.id.iv_login_weibo);
        registerNowTextView = (TextView) getView(view,
                R.id.tv_login_register_now);
        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        initTop();
        // Opens the soft keyboard on the phone field so the user can type at once.
        SystemUtil.showSystemKeyBoard(context, telEditText);
        String code = UserInfoUtils.getUserInfo(context, "phone_code");
        // A stored phone_code and its city_name come from the last successful login; when there is
        // none, both fall back to string resources.
        if (!TextUtils.isEmpty(code) && code != null) {
            cityCode = code;
            cityName = UserInfoUtils.getUserInfo(context, "city_name");
        } else {
            cityCode = getString(R.string.default_city_code);
            cityName = getString(R.string.default_city_name);
        }
        // The code is shown with a leading "+", e.g. a stored code 86 shows as "+86".
        cityNumTextView.setText("+" + cityCode);
        cityTextView.setText(cityName);
        // Pre-fills the phone number saved by the handler after the last successful login.
        String lastUserInfo = UserInfoUtils.getUserInfo(context, "last_user_info");

        if (!TextUtils.isEmpty(lastUserInfo)) {
            telEditText.setText(lastUserInfo);
        }
    }

    @Override
    protected void initListeners() {
        cityTextView.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        problemTextView.setOnClickListener(this);
        weixinImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        weiboImageView.setOnClickListener(this);
        registerNowTextView.setOnClickListener(this);
        image_clear_secret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also fires the password watcher, which hides the icon again.
                pswEditText.setText("");
                image_clear_secret.setVisibility(View.INVISIBLE);
            }
        });
        image_clear_phonenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telEditText.setText("");
                image_clear_phonenumber.setVisibility(View.INVISIBLE);
            }
        });
        pswEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is only spaces counts as empty, so the clear icon stays hidden.
                String ss=s.toString().trim();
                if(Util.isEmpty(ss)){
                    image_clear_secret.setVisibility(View.INVISIBLE);
                }else {
                    image_clear_secret.setVisibility(View.VISIBLE);
                }
            }
        });
        telEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the password field: a blank or whitespace-only number hides the
                // clear icon.
                String ss=s.toString().trim();
                if(Util.isEmpty(ss)){
                    image_clear_phonenumber.setVisibility(View.INVISIBLE);
                }else {
                    image_clear_phonenumber.setVisibility(View.VISIBLE);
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
        switch (v.getId()) {
            case R.id.tv_login_sure:
                login();
                break;
            case R.id.tv_login_problem:
                showPopupWindow();
                break;
            case R.id.tv_login_register_now:
                // Registering replaces this screen instead of stacking on top of it.
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_login_weixin:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_WEIXIN);
                break;
            case R.id.iv_login_qq:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_QQ);
                break;
            case R.id.iv_login_weibo:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_WEIBO);
                break;
            case R.id.tv_register_city:
                // 选择国家
                Intent i = new Intent(context, AreaPhoneListActivity.class);
                // Request code 3 is the case that onActivityResult handles.
                startActivityForResult(i, 3);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化头布局
     */
    private void initTop() {
        titleBaseTextView.setText(R.string.user_login);
        topHeaderLayout.setBackgroundColor(getResources().getColor(
                R.color.white));
        titleBaseTextView.setTextColor(getResources()
                .getColor(R.color.black));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.mipmap.back_black, 0, 0, 0);
        moreBaseLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Only RESULT_OK updates the code and name, read from the "code" and "name"
                // extras; a cancelled pick keeps the previous values.
                if (resultCode == RESULT_OK) {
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

    // 第三方登陆
    private void loginThirdPart(int type) {
        // platform is the name handed to LoginApi and ShareSDK.getPlatform; linkCode is the type
        // sent to the server. An unknown type falls back to QQ.
        String platform = "";
        final String linkCode;
        switch (type) {
            case THIRD_PARTY_LOGIN_TYPE_WEIXIN:
                platform = "Wechat";
                linkCode = "wechat";
                break;
            case THIRD_PARTY_LOGIN_TYPE_QQ:
                platform = "QQ";
                linkCode = "qq";
                break;
            case THIRD_PARTY_LOGIN_TYPE_WEIBO:
                platform = "SinaWeibo";
                linkCode = "weibo";
                break;
            default:
                platform = "QQ";
                linkCode = "qq";
                break;
        }
        LoginApi api = new LoginApi();
        // 设置登陆的平台后执行登陆的方法
        api.setPlatform(platform);
        // onLogin reads the platform's stored user id, icon and name, then sends them to the
        // server on a new thread. It returns false without contacting the server when the activity
        // is finishing, and true otherwise.
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform,
                                   HashMap<String, Object> res) {
                boolean login = true;
                Platform plat = ShareSDK.getPlatform(platform);
                // Values are final locals so the worker thread can capture them.
                final String open_id = plat.getDb().getUserId();
                final String avater = plat.getDb().getUserIcon();
                final String nickname = plat.getDb().getUserName();
                if (isFinishing()) {
                    login = false;
                } else {
                    TipUtils.showProgressDialog(context, R.string.logining);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ParseModel model = UserDataManager.loginByThirdParty(
                                    linkCode, open_id, avater, nickname);
                            Message msg = handler.obtainMessage();
                            if (model != null) {
                                // Code "201" marks success and carries a LoginModel; other codes
                                // that CodeCompareUtils.isMoreThanZero accepts carry an
                                // ErrorModel; anything else, or a null model, is reported as a
                                // network error.
                                if (model.getCode().equals("201")) {
                                    LoginModel loginModel = ModelUtil
                                            .getModel(LoginModel.class,
                                                    model.getResult(), false);

                                    msg.what = LOGIN;
                                    msg.obj = loginModel;
                                } else if (CodeCompareUtils.isMoreThanZero(model
                                        .getCode())) {
                                    ErrorModel errorModel = ModelUtil.getModel(
                                            ErrorModel.class,
                                            model.getResult(), false);
                                    msg.what = GET_ERROR;
                                    msg.obj = errorModel;
                                } else {
                                    msg.what = NET_ERROR;
                                }
                            } else {
                                msg.what = NET_ERROR;
                            }
                            // The message is handled on the handler's thread, not this worker
                            // thread.
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
                return login;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                // Always returns true for the onRegister callback.
                return true;
            }
        });
        api.login(this);
    }

    private void login() {
        // Input is trimmed, so spaces around the number or password are ignored.
        final String tel = telEditText.getText().toString().trim();
        final String psw = pswEditText.getText().toString().trim();
        // The phone number is checked before the password, so only one missing-field toast shows
        // at a time.
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_login_tel);
        } else if (TextUtils.isEmpty(psw)) {
            TipUtils.showToast(context, R.string.input_psw);
        } else {
            TipUtils.showProgressDialog(context, R.string.logining);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // cityCode is read when the thread runs, so it is the value picked at that
                    // moment.
                    ParseModel model = UserDataManager.login(cityCode, tel, psw);
                    Message msg = handler.obtainMessage();
                    if (model != null) {
                        // Same result mapping as the third-party path: "201" means success, other
                        // codes accepted by isMoreThanZero mean server error, everything else
                        // means network error.
                        if (model.getCode().equals("201")) {
                            LoginModel loginModel = ModelUtil.getModel(
                                    LoginModel.class, model.getResult(), false);

                            msg.what = LOGIN;
                            msg.obj = loginModel;
                        } else if (CodeCompareUtils.isMoreThanZero(model
                                .getCode())) {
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
     * Created without an explicit Looper, so it binds to the thread that creates the activity, and
     * all UI updates from the workers happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity starts finishing are dropped without any UI
            // work.
            if (!isFinishing()) {
                TipUtils.dismissProgressDialog();
                switch (msg.what) {
                    case NET_ERROR:
                        TipUtils.showToast(context, R.string.net_error);

                        break;
                    case GET_ERROR:
                        ErrorModel model = (ErrorModel) msg.obj;
                        // Shows the server's own error text from the ErrorModel.
                        TipUtils.showToast(context, model.getMessage());
                        break;
                    case LOGIN:
                        // Saves the whole login model, then phone_code and city_name, which
                        // initValues reads to pre-fill the next login; head_img keeps the avatar.
                        LoginModel loginModel = (LoginModel) msg.obj;
                        // 存储用户的基本信息
                        UserInfoUtils.saveUserInfo(context,
                                (LoginModel) msg.obj);
                        // 存储城市的区号
                        UserInfoUtils.saveUserInfo(context, "phone_code",
                                cityCode);
                        UserInfoUtils.saveUserInfo(context, "city_name",
                                cityName);
                        UserInfoUtils.saveUserInfo(context, "head_img",
                                loginModel.getAvatar());
                        // Also inserts a UsersModel built from the login result into the local
                        // user store through UserInfoManager.
                        UserInfoManager usermanger = new UserInfoManager(
                                context);

                        UsersModel model1 = new UsersModel();
                        model1.setToken(loginModel.getToken());
                        model1.setId(loginModel.getId());
                        model1.setPhone(loginModel.getPhone());
                        model1.setAvatar(loginModel.getAvatar());
                        model1.setNickname(loginModel.getNickname());
                        usermanger.insert(model1);
                        // 清除所有存活Activity
                        ActivityUtils.getInstance().getAliveActivity().clear();
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TASK with NEW_TASK starts MainActivity as the root of a fresh
                        // task, so Back cannot return to this login screen or to earlier screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Reports the sign-in with the value stored under "id", read back after
                        // the saves above.
                        MobclickAgent.onProfileSignIn(UserInfoUtils.getUserInfo(
                                context, "id"));
                        // The number saved for the next pre-fill is read from the field when the
                        // reply arrives, not when the request was sent.
                        String tel = telEditText.getText().toString().trim();
                        UserInfoUtils.saveUserInfo(context, "last_user_info",
                                tel);
                        finish();
                        break;
                    default:
                        break;
                }
            }

        }

        ;
    };

    /**
     * 弹出窗口，供用户选择重置密码方式。
     */
    private void showPopupWindow() {
        // The full-screen popup offers reset password, login with code and cancel.
        final PopupWindow window = new PopupWindow(context);
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.window_login_problem, null);
        TextView reSetTextView = (TextView) getView(view, R.id.tv_lp_reset_psw);
        TextView loginWithCodeTextView = (TextView) getView(view,
                R.id.tv_lp_login_with_code);
        TextView cancelTextView = (TextView) getView(view, R.id.tv_lp_cancel);
        window.setContentView(view);
        // With a null background the popup draws no backdrop of its own; the dimming comes from
        // the activity window below.
        window.setBackgroundDrawable(null);
        // 设置背景半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 0.4 alpha while the popup is open; the dismiss listener sets
        // it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        // 设置popupWindow获取焦点
        window.setFocusable(true);
        // Focusable plus outside-touchable lets the popup take key input and close on outside
        // taps.
        window.setOutsideTouchable(true);
        // 设置动画
        window.setAnimationStyle(R.style.anim_window_select);
        // 显示popupWindow
        window.showAtLocation(containerBaseLayout, Gravity.BOTTOM, 0, 0);
        // 给每个按钮设置点击事件
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the popup's root view outside the buttons closes it.
                window.dismiss();
            }
        });
        reSetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ResetPswActivity.class);
                startActivity(intent);
                // The popup closes after opening the reset screen, so the dismiss listener
                // restores the window alpha.
                window.dismiss();
            }
        });
        loginWithCodeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, LoginWithCodeActivity.class);
                startActivity(intent);
                window.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Every way of closing the popup passes through here, so the dimming is always undone.
        window.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    // 在dismiss中恢复透明度
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
    }

}
