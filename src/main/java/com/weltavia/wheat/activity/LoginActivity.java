/*
 * Runs the login screen, which supports either phone-plus-password login or a third-party account
 * login through ShareSDK's LoginApi. Both paths show a progress dialog and call UserDataManager on
 * a new worker thread. The worker sorts the returned ParseModel into one of three Message codes
 * and posts it to the shared handler, so all UI work happens back on the main thread. On success
 * the handler caches the login, stores the user in the local database, binds the push id, and then
 * either restarts into MainActivity or returns RESULT_OK to the caller. The cityCode and cityName
 * fields are set in initValues and replaced by the area picker result, and login() reads them;
 * initView must run before initValues and initListeners, which use the views it binds.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.albetia.utils.tools.TipUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.LoginApi;
import com.weltavia.wheat.ShareSdk.OnLoginListener;
import com.weltavia.wheat.ShareSdk.UserInfo;
import com.weltavia.wheat.app.WordWheatApplication;
import com.weltavia.wheat.base.SwipeBackBaseActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.db.UserInfoManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.UsersModel;
import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.LanguageManager;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Acts as its own click listener for the login button, the help text, the register link, the city
 * picker and every third-party icon, and dispatches on view id in onClick.
 */
public class LoginActivity extends SwipeBackBaseActivity implements OnClickListener {

    //第三方登陆类型
    private static final int THIRD_PARTY_LOGIN_TYPE_WEIXIN = 0;

    /**
     * These type codes are only compared in onClick and in loginThirdPart's switch; a value that
     * matches no case there falls through to the default branch, which logs in with QQ.
     */
    private static final int THIRD_PARTY_LOGIN_TYPE_QQ = 1;

    private static final int THIRD_PARTY_LOGIN_TYPE_WEIBO = 2;

    private static final int THIRD_PARTY_LOGIN_TYPE_GOOGLE = 3;

    private static final int THIRD_PARTY_LOGIN_TYPE_FACEBOOK = 4;

    private static final int THIRD_PARTY_LOGIN_TYPE_TWITTER = 5;

    private TextView cityNumTextView;

    private TextView cityTextView;

    private ImageView image_clear_phonenumber;

    private ImageView image_clear_secret;

    private EditText telEditText;

    private EditText pswEditText;

    private TextView loginTextView;

    private TextView problemTextView;

    private TextView registerNowTextView;

    private ImageView weixinImageViewZh;

    private ImageView qqImageViewZh;

    private ImageView weiboImageViewZh;

    private ImageView googleImageViewZh;

    private ImageView twitterImageViewZh;

    private ImageView facebookImageViewZh;

    private ImageView weixinImageViewEn;

    private ImageView qqImageViewEn;

    private ImageView weiboImageViewEn;

    private ImageView googleImageViewEn;

    private ImageView twitterImageViewEn;

    private ImageView facebookImageViewEn;

    private LinearLayout mllThirdPartLoginZh;

    private LinearLayout mllThirdPartLoginEn;

    /**
     * Values for Message.what sent from worker threads to handler. NET_ERROR is used both when the
     * server returns no model and when its code is neither "201" nor accepted by
     * CodeCompareUtils.isMoreThanZero.
     */
    private final int NET_ERROR = 0;

    private final int GET_ERROR = 1;

    private final int LOGIN = 2;

    /**
     * Dialing code without the leading plus sign; it is displayed as "+" followed by the code and
     * passed to UserDataManager.login.
     */
    private String cityCode = "";

    private String cityName = "";

    @Override
    protected void initView() {
        super.initView();
        // The layout is inflated with no parent and then added to containerBaseLayout, which comes
        // from the base activity, so this screen sits inside the base activity's frame and title
        // bar.
        View view = View.inflate(context, R.layout.activity_login, null);
        cityNumTextView = getView(view, R.id.tv_register_city_num);
        cityTextView = getView(view, R.id.tv_register_city);
        telEditText = getView(view, R.id.et_login_tel);
        pswEditText = getView(view, R.id.et_login_psw);
        image_clear_phonenumber = getView(view, R.id.image_clear_phonenumber);
        image_clear_secret = getView(view, R.id.image_clear_secret);
        // Both clear icons start hidden; the text watchers registered in initListeners show them
        // once their field holds non-blank text.
        image_clear_secret.setVisibility(View.INVISIBLE);
        image_clear_phonenumber.setVisibility(View.INVISIBLE);
        loginTextView = getView(view, R.id.tv_login_sure);
        problemTextView = getView(view, R.id.tv_login_problem);
        registerNowTextView = getView(view, R.id.tv_login_register_now);
        mllThirdPartLoginZh = getView(view, R.id.ll_third_party_login_zh);
        weixinImageViewZh = getView(view, R.id.iv_login_weixin_zh);
        qqImageViewZh = getView(view, R.id.iv_login_qq_zh);
        weiboImageViewZh = getView(view, R.id.iv_login_weibo_zh);
        googleImageViewZh = getView(view, R.id.iv_login_google_zh);
        twitterImageViewZh = getView(view, R.id.iv_login_twitter_zh);
        facebookImageViewZh = getView(view, R.id.iv_login_facebook_zh);
        mllThirdPartLoginEn = getView(view, R.id.ll_third_party_login_en);
        weixinImageViewEn = getView(view, R.id.iv_login_weixin_en);
        qqImageViewEn = getView(view, R.id.iv_login_qq_en);
        weiboImageViewEn = getView(view, R.id.iv_login_weibo_en);
        googleImageViewEn = getView(view, R.id.iv_login_google_en);
        twitterImageViewEn = getView(view, R.id.iv_login_twitter_en);
        facebookImageViewEn = getView(view, R.id.iv_login_facebook_en);

        // Until this addView call the inflated views are not on screen, though the fields above
        // already refer to them.
        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        initTop();

        // A non-empty stored dialing code wins and its city name is looked up from it; otherwise
        // both values come from string resources. For example, a stored code "44" makes the label
        // read "+44".
        String code = UserInfoUtils.getUserPhoneCode(context);
        if (!TextUtils.isEmpty(code) && code != null) {
            cityCode = code;
            cityName = UserInfoUtils.getCityNameByPhoneCode(context, code);
        }else{
            cityCode = getString(R.string.default_city_code);
            cityName = getString(R.string.default_city_name);
        }
        cityNumTextView.setText("+" + cityCode);
        cityTextView.setText(cityName);

        // Pre-fills the phone field with the value the handler saved under "last_user_info" after
        // the previous successful login.
        String lastUserInfo = UserInfoUtils.getUserInfo(context, "last_user_info");
        if (!TextUtils.isEmpty(lastUserInfo)) {
            telEditText.setText(lastUserInfo);
        }
        // Exactly one of the two third-party icon rows is shown, chosen by language. Both rows get
        // click listeners, and each pair of icons maps to the same login type.
        if (LanguageManager.isZh(context)) {
            mllThirdPartLoginZh.setVisibility(View.VISIBLE);
            mllThirdPartLoginEn.setVisibility(View.GONE);
        } else {
            mllThirdPartLoginZh.setVisibility(View.GONE);
            mllThirdPartLoginEn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        cityTextView.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        problemTextView.setOnClickListener(this);
        weixinImageViewZh.setOnClickListener(this);
        qqImageViewZh.setOnClickListener(this);
        weiboImageViewZh.setOnClickListener(this);
        googleImageViewZh.setOnClickListener(this);
        twitterImageViewZh.setOnClickListener(this);
        facebookImageViewZh.setOnClickListener(this);
        weixinImageViewEn.setOnClickListener(this);
        qqImageViewEn.setOnClickListener(this);
        weiboImageViewEn.setOnClickListener(this);
        googleImageViewEn.setOnClickListener(this);
        twitterImageViewEn.setOnClickListener(this);
        facebookImageViewEn.setOnClickListener(this);
        registerNowTextView.setOnClickListener(this);
        // Clearing the field here also triggers the password watcher, which hides the icon again;
        // the explicit hide keeps the icon state correct either way.
        image_clear_secret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pswEditText.setText("");
                image_clear_secret.setVisibility(View.INVISIBLE);
            }
        });

        image_clear_phonenumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                telEditText.setText("");
                image_clear_phonenumber.setVisibility(View.INVISIBLE);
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
                // The text is trimmed before the check, so a field holding only spaces hides the
                // clear icon even though the spaces remain in the field.
                String ss = s.toString().trim();
                if (Util.isEmpty(ss)) {
                    image_clear_secret.setVisibility(View.INVISIBLE);
                } else {
                    image_clear_secret.setVisibility(View.VISIBLE);
                }
            }
        });

        telEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the password field: blank or whitespace-only input hides the phone
                // clear icon.
                String ss = s.toString().trim();
                if (Util.isEmpty(ss)) {
                    image_clear_phonenumber.setVisibility(View.INVISIBLE);
                } else {
                    image_clear_phonenumber.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking needs onResume and onPause called in pairs, which is
        // why each lifecycle override forwards to MobclickAgent.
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
                // This activity finishes after opening registration, so Back from the register
                // screen does not return to this login screen.
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_login_facebook_zh:
            case R.id.iv_login_facebook_en:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_FACEBOOK);
                break;
            case R.id.iv_login_twitter_zh:
            case R.id.iv_login_twitter_en:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_TWITTER);
                break;
            case R.id.iv_login_google_zh:
            case R.id.iv_login_google_en:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_GOOGLE);
                break;
            case R.id.iv_login_qq_zh:
            case R.id.iv_login_qq_en:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_QQ);
                break;
            case R.id.iv_login_weixin_zh:
            case R.id.iv_login_weixin_en:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_WEIXIN);
                break;
            case R.id.iv_login_weibo_zh:
            case R.id.iv_login_weibo_en:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_WEIBO);
                break;
            case R.id.tv_register_city:
                Intent intent1 = new Intent(context, AreaPhoneListActivity.class);
                // Request code 3 is the one onActivityResult matches to read back the chosen
                // dialing code and city.
                startActivityForResult(intent1, 3);
                break;
        }
    }

    private void initTop() {
        titleBaseTextView.setText(R.string.user_login);
        moreBaseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Only RESULT_OK updates the fields; a cancelled pick leaves the previous code and
                // name in place.
                if (resultCode == RESULT_OK) {
                    cityCode = data.getStringExtra("code");
                    cityName = data.getStringExtra("name");
                    cityNumTextView.setText("+" + cityCode);
                    Log.i("wen", "cityCode==" + cityCode);
                    cityTextView.setText(cityName);
                }
                break;

            default:
                break;
        }
    }

    /*********************************** 业务方法 ******************************************/

    /**
     * 第三方登陆
     */
    private void loginThirdPart(int type) {
        // Each login type maps to two strings: platformName is the ShareSDK platform name passed
        // to LoginApi, and platformCodeForLink is the code sent to the server with the account id.
        String platformCodeForLink = "";
        String platformName = "";
        switch (type) {
            case THIRD_PARTY_LOGIN_TYPE_QQ:
                // 登录的平台类型
                platformName = "QQ";
                // qq平台编码
                platformCodeForLink = "qq";
                break;
            case THIRD_PARTY_LOGIN_TYPE_WEIBO:
                // 登录的平台类型
                platformName = "SinaWeibo";
                // weibo平台编码
                platformCodeForLink = "weibo";
                break;
            case THIRD_PARTY_LOGIN_TYPE_WEIXIN:
                // 登录的平台类型
                platformName = "Wechat";
                // wechat平台编码
                platformCodeForLink = "wechat";
                break;
            case THIRD_PARTY_LOGIN_TYPE_GOOGLE:
                // 登录的平台类型
                platformName = "GooglePlus";
                // google平台编码
                platformCodeForLink = "google";
                break;
            case THIRD_PARTY_LOGIN_TYPE_TWITTER:
                // 登录的平台类型
                platformName = "Twitter";
                // twitter平台编码
                platformCodeForLink = "twitter";
                break;
            case THIRD_PARTY_LOGIN_TYPE_FACEBOOK:
                // 登录的平台类型
                platformName = "Facebook";
                // facebook平台编码
                platformCodeForLink = "facebook";
                break;
            default:
                // 登录的平台类型
                platformName = "QQ";
                // qq平台编码
                platformCodeForLink = "qq";
                break;
        }
        LoginApi api = new LoginApi();
        api.setPlatform(platformName);// 登录的平台类型
        // Copied into a final local so the anonymous listener below can capture it.
        final String linkPlatformCode = platformCodeForLink;
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform, HashMap<String, Object> res) {
                // By the time onLogin runs, the platform's local store holds the authorized
                // account, and its user id, icon and name are read from there.
                Platform plat = ShareSDK.getPlatform(platform);
                final String open_id = plat.getDb().getUserId();
                final String avater = plat.getDb().getUserIcon();
                final String nickname = plat.getDb().getUserName();
                // If the activity is already closing when authorization returns, this returns
                // false before any dialog is shown or request is made.
                if (isFinishing()) {
                    return false;
                }
                TipUtils.showProgressDialog(context, R.string.logining);
                // The network call runs off the main thread; its result reaches the UI only
                // through handler, which dismisses the progress dialog shown just above.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ParseModel model = UserDataManager.loginByThirdParty(linkPlatformCode, open_id,
                                avater, nickname);
                        Message msg = handler.obtainMessage();
                        if (model != null) {
                            // Code "201" means the login succeeded and its result is parsed as a
                            // LoginModel. Other codes accepted by isMoreThanZero carry an
                            // ErrorModel whose message is shown, and anything else is reported as
                            // a network error.
                            if (model.getCode().equals("201")) {
                                LoginModel loginModel = ModelUtil.getModel(LoginModel.class, model.getResult(), false);
                                msg.what = LOGIN;
                                msg.obj = loginModel;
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
                // Returning true tells LoginApi the login was handled here.
                return true;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                // No registration step is done here; the listener just returns true.
                return true;
            }
        });
        // Starts the third-party authorization, with this activity as the context; the listener
        // above fires when it completes.
        api.login(this);
    }

    /**
     * 登录
     */
    private void login() {
        // Both inputs are trimmed, and the phone number is checked before the password, so at most
        // one prompt toast appears per tap.
        final String tel = telEditText.getText().toString().trim();
        final String psw = pswEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_login_tel);
        } else if (TextUtils.isEmpty(psw)) {
            TipUtils.showToast(context, R.string.input_psw);
        } else {
            TipUtils.showProgressDialog(context, R.string.logining);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // cityCode is read when the worker runs, not when the button was tapped; a
                    // picker result that arrives in between would be the one sent.
                    ParseModel model = UserDataManager.login(context, cityCode, tel, psw);
                    Message msg = handler.obtainMessage();
                    if (model != null) {
                        // Same three-way sorting as in the third-party path, so the handler treats
                        // both login methods the same.
                        if (model.getCode().equals("201")) {
                            LoginModel loginModel = ModelUtil.getModel(LoginModel.class, model.getResult(), false);
                            msg.what = LOGIN;
                            msg.obj = loginModel;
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
    }

    private void showPopupWindow() {
        // The popup fills the whole window; together with the click listener on its root view, a
        // tap outside the three options closes it.
        final PopupWindow window = new PopupWindow(context);
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.window_login_problem, null);
        final TextView reSetTextView = getView(view, R.id.tv_lp_reset_psw);
        final TextView loginWithCodeTextView = getView(view, R.id.tv_lp_login_with_code);
        final TextView cancelTextView = getView(view, R.id.tv_lp_cancel);

        window.setContentView(view);
        window.setBackgroundDrawable(null);
        // The activity window's alpha is lowered to 0.4 while the popup is open. The dismiss
        // listener sets it back to 1, so every way of closing the popup restores the screen.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.4f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(lp);

        // Focusable and outside-touchable let the Back key and outside touches dismiss the popup,
        // which also runs the alpha restore.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.anim_window_select);
        window.showAtLocation(containerBaseLayout, Gravity.BOTTOM, 0, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        reSetTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ResetPswActivity.class);
                // The new screen opens on top of this one; this login activity stays alive
                // underneath, and only the popup is dismissed.
                startActivity(intent);
                window.dismiss();
            }
        });
        loginWithCodeTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, LoginWithCodeActivity.class);
                startActivity(intent);
                window.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /*********************************** 消息 ******************************************/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the activity is finishing are dropped before any UI work,
            // including the progress dialog dismissal.
            if (isFinishing()) {
                return;
            }
            // The progress dialog is dismissed for every result code before the outcome is
            // handled.
            TipUtils.dismissProgressDialog();
            switch (msg.what) {
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                case GET_ERROR:
                    ErrorModel errorModel = (ErrorModel) msg.obj;
                    // The server's error message is shown as the toast text.
                    TipUtils.showToast(context, errorModel.getMessage());
                    break;
                case LOGIN:
                    LoginModel loginModel = (LoginModel)msg.obj;
                    // Caches the whole login response before the database insert and the later
                    // code that reads user details.
                    UserInfoUtils.saveCacheLoginUserInfo(context, (LoginModel) msg.obj);

                    // 获取UserDao
                    UserInfoManager usermanger = new UserInfoManager(context);
                    // Copies token, id, phone, avatar and nickname into a UsersModel and inserts
                    // it through UserInfoManager into the local store.
                    UsersModel usersModel = new UsersModel();
                    usersModel.setToken(loginModel.getToken());
                    usersModel.setId(loginModel.getId());
                    usersModel.setPhone(loginModel.getPhone());
                    usersModel.setAvatar(loginModel.getAvatar());
                    usersModel.setNickname(loginModel.getNickname());
                    usermanger.insert(usersModel);

                    // For a third-party login this saves whatever the phone field currently holds,
                    // possibly empty, as the next pre-filled number.
                    final String tel = telEditText.getText().toString().trim();

                    UserInfoUtils.saveUserInfo(context, "last_user_info", tel);
                    // 绑定push id
                    WordWheatApplication application = (WordWheatApplication) getApplication();
                    application.bindPushId();
                    // The "close" extra defaults to true. When it is true the app restarts at
                    // MainActivity; when it is false, this screen returns RESULT_OK to the
                    // activity that started it.
                    if(getIntent().getBooleanExtra("close",true)) {
                        // Clears the tracked activity list, and CLEAR_TASK with NEW_TASK makes
                        // MainActivity the root of a fresh task, so Back cannot return to
                        // pre-login screens.
                        ActivityUtils.getInstance().getAliveActivity().clear();
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Reports the sign-in to Umeng with the user id, after the login data has
                        // been cached.
                        MobclickAgent.onProfileSignIn(UserInfoUtils.getUserID(LoginActivity.this.context));
                        // The old vocabulary cache is cleared first, and getDicWord then refills
                        // it in the background after this activity finishes.
                        UserInfoUtils.clearCacheVocabularyInfo(LoginActivity.this.context);
                        getDicWord();
                        finish();
                    }else {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Loads the vocabulary list on a worker thread and caches it only when the response code is
     * "200"; a null model or any other code leaves the cache empty, with no message shown.
     */
    private void getDicWord() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ParseModel answerModel = AnswerDataManager.getDicWord(context);
                if(null != answerModel && answerModel.getCode().equals("200")){
                    UserInfoUtils.saveCacheVocabularyInfo(context,answerModel.getResult());
                }
            }
        }).start();
    }
}
