/*
 * Signs a user in with a phone number and an SMS verification code. The user picks an area code
 * (the stored one, or 86 when none is stored), types a number and asks for a code. sendCode and
 * login each run their network call on a new thread and post one result message to the handler,
 * which updates the UI on the main thread. A successful code request starts a 60-second countdown
 * whose timer thread also posts to the handler, and further code requests are ignored until it
 * runs down. On login success the returned user data is cached, MainActivity opens and this screen
 * finishes.
 */
package com.weltavia.wheat.activity;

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
import com.weltavia.wheat.R;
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

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码登录
 *
 */
public class LoginWithCodeActivity extends BaseActivity implements View.OnClickListener {
    /*** 网络错误 ***/
    private static final int NET_ERROR = 0;
    /*** 获取错误 ***/
    private static final int GET_ERROR = 1;
    /*** 获取验证码成功 ***/
    private static final int GET_VERIFY_CODE = 2;
    /*** 再次获取验证码 ***/
    private static final int GET_CODE_AGAIN = 3;
    /*** 验证码还在获取时间 ***/
    private static final int AFTER_SECOND = 4;
    /*** 登录成功 ***/
    private static final int LOGIN = 5;
    /*** ************************* 控件定义 ****************************** ***/
    /*** 城市区域号 ***/
    private TextView cityNumTextView;
    /*** 城市名称 ***/
    private TextView cityTextView;
    /*** 手机号 ***/
    private EditText telEditText;
    /*** 获取验证码 ***/
    private TextView getCodeTextView;
    /*** 验证码 ***/
    private EditText codeEditText;
    /*** 登录 ***/
    private TextView loginTextView;
    /*** ************************* 总变量 ****************************** ***/
    private String cityCode = "86";
    /**
     * Replaced by the default city name string in initView, then by the stored city in initValues
     * when a stored area code exists.
     */
    private String cityName = "";
    /*** 还有多少时间能再次发送 ***/
    private volatile int time;
    /**
     * Kept only so onDestroy can cancel the running countdown; stays null until a code request
     * succeeds.
     */
    private Timer countdownTimer;
    private String code;

    /**
     * 请求逻辑处理
     */
    private Handler handler = new Handler() {
        // The handler is created during construction on the main thread, so this runs there and
        // can touch views posted from the request and timer threads.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message except the countdown ticks dismisses the progress dialog. The request
            // threads rely on this to close the dialog on every outcome.
            if (msg.what != AFTER_SECOND && msg.what != GET_CODE_AGAIN) {
                TipUtils.dismissProgressDialog();
            }
            switch (msg.what) {
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                case GET_ERROR:
                    // For GET_ERROR the sender always puts an ErrorModel parsed from the server
                    // result into obj, and its message is shown as the toast.
                    ErrorModel model = (ErrorModel) msg.obj;
                    TipUtils.showToast(context, model.getMessage());
                    break;
                case GET_VERIFY_CODE:
                    showTime();
                    break;
                case GET_CODE_AGAIN:
                    getCodeTextView.setText(R.string.send_code_again);
                    break;
                case AFTER_SECOND:
                    // arg1 carries the remaining seconds, so with 42 left the button reads 42
                    // followed by the send_latter text.
                    String show = context.getResources().getString(R.string.send_latter);
                    getCodeTextView.setText(msg.arg1 + show);
                    break;
                case LOGIN:
                    LoginModel loginModel = (LoginModel) msg.obj;
                    // The login data must be saved first, because getUserID below reads the user
                    // ID back from that cache for the sign-in record.
                    UserInfoUtils.saveCacheLoginUserInfo(context, loginModel);
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    MobclickAgent.onProfileSignIn(UserInfoUtils.getUserID(context));
                    finish();
                    break;
            }
        }
    };
    /*** ************************* 视图定义 ****************************** ***/
    private ImageView image_regist_clearphone;
    private ImageView image_regist_code;
    @Override
    protected void initView() {
        // Fallback label for when no area code is stored.
        cityName = getString(R.string.default_city_name);
        View view = View.inflate(context, R.layout.activity_login_with_code, null);
        cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
        cityTextView = (TextView) getView(view, R.id.tv_register_city);
        telEditText = (EditText) getView(view, R.id.et_lwc_tel);
        getCodeTextView = (TextView) getView(view, R.id.tv_lwc_get_code);
        codeEditText = (EditText) getView(view, R.id.et_lwc_code);
        loginTextView = (TextView) getView(view, R.id.tv_lwc_login);
        image_regist_clearphone = (ImageView) getView(view, R.id.image_regist_clearphone);
        image_regist_code = (ImageView) getView(view, R.id.image_regist_code);
        //判断--- 当没有输入内容时，清除按钮不显示，又上到下显示
        image_regist_clearphone.setVisibility(View.INVISIBLE);
        image_regist_code.setVisibility(View.INVISIBLE);
        // The inflated layout is added to the base activity's container rather than set as the
        // content view.
        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        initTop();
        SystemUtil.showSystemKeyBoard(context, telEditText);
        String phone_code = UserInfoUtils.getUserPhoneCode(context);
        String city = UserInfoUtils.getCityNameByPhoneCode(context, phone_code);
        // The looked-up city is applied only together with a non-empty stored code; otherwise 86
        // and the default city name stay.
        if (!TextUtils.isEmpty(phone_code)) {
            this.cityCode = phone_code;
            this.cityName = city;
        }
        cityNumTextView.setText("+" + cityCode);
        cityTextView.setText(cityName);
    }

    @Override
    protected void initListeners() {
        cityTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        //城市区号后面的叉号删除手机号
        image_regist_clearphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text would also hide the icon through the watcher; hiding it here
                // keeps the state right immediately.
                image_regist_clearphone.setVisibility(View.INVISIBLE);
                telEditText.setText("");
            }
        });
        //验证码后面的叉号删除
        image_regist_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_regist_code.setVisibility(View.INVISIBLE);
                codeEditText.setText("");
            }
        });

        /**验证码监听   判断   验证码bar和右侧差别显示*/
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed first, so a field holding only spaces keeps its clear icon
                // hidden.
                String ss = s.toString().trim();
                if(Util.isEmpty(ss)){
                    image_regist_code.setVisibility(View.INVISIBLE);
                }else{
                    image_regist_code.setVisibility(View.VISIBLE);
                }
            }
        });
        /**手机号监听   判断   手机号bar和右侧差别显示*/
        telEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString().trim();
                if(Util.isEmpty(ss)){
                    image_regist_clearphone.setVisibility(View.INVISIBLE);
                }else{
                    image_regist_clearphone.setVisibility(View.VISIBLE);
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
        // Stops the countdown so no further ticks are posted after the screen is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initTop() {
        titleBaseTextView.setText(R.string.login_with_code);
        moreBaseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:                             //获取选中手机的区号
                if (resultCode == RESULT_OK) {
                    // Request code 3 matches the picker started in onClick; its "code" and "name"
                    // extras replace both fields, and a cancelled result leaves the current
                    // choice.
                    cityCode = data.getStringExtra("code");
                    cityName = data.getStringExtra("name");
                    cityNumTextView.setText("+" + cityCode);
                    Log.i("wen","cityCode=="+cityCode);
                    cityTextView.setText(cityName);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_city://区号
                Intent intent = new Intent(context, AreaPhoneListActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_lwc_get_code:  //验证码
                // time is 0 before any request and 0 or -1 once a countdown ends, so this only
                // blocks clicks while the countdown is running.
                if (time <= 0) {
                    sendCode();
                }
                break;
            case R.id.tv_lwc_login:      //登录
                checkInfo();
                break;
        }
    }

    private String getCode() {
        StringBuffer sb = new StringBuffer();
        String str = "0123456789";
        Random r = new Random();
        for (int i = 0; i < 4; i++) {
            int num = r.nextInt(str.length());
            sb.append(str.charAt(num));
            str = str.replace("" + str.charAt(num), "");
        }
        return sb.toString();
    }

    private void sendCode() {
        final String tel = telEditText.getText().toString().trim();
        // Returns before the progress dialog opens, so an empty number never leaves a dialog
        // showing.
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_tel);
            return;
        }
        TipUtils.showProgressDialog(context, R.string.get_verify_coding);
        new Thread(new Runnable() {
            @Override
            public void run() {
                code = getCode();
                // Runs off the main thread; the result is handed back only through the handler
                // message below.
                ParseModel model = UserDataManager.sendSmsLoginWithCode(context, tel, cityCode);
                android.os.Message msg = handler.obtainMessage();
                if (model != null) {
                    // Both 201 and 204 count as a successful send and start the countdown.
                    if (model.getCode().equals("201") || model.getCode().equals("204")) {
                        msg.what = GET_VERIFY_CODE;
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class,model.getResult(),false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                    } else {
                        msg.what = NET_ERROR;
                    }
                } else {
                    msg.what = NET_ERROR;
                }
                // Each run sends exactly one message, and every kind it can send dismisses the
                // progress dialog in the handler.
                handler.sendMessage(msg);// 向handler发消息，告诉程序子进程都做完了，该干什么了。
            }
        }).start();
    }

    private void login() {
        TipUtils.showProgressDialog(context, R.string.logining);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code = codeEditText.getText().toString().trim();
                // The area code sent is whatever was chosen last, in initValues or from the picker
                // result.
                ParseModel model = UserDataManager.loginWithCode(context, telEditText.getText().toString().trim(), cityCode, code);
                android.os.Message msg = handler.obtainMessage();
                if (model != null) {
                    // Only 201 means success here, unlike the code request, which also accepts
                    // 204.
                    if (model.getCode().equals("201")) {
                        LoginModel loginModel = ModelUtil.getModel(LoginModel.class,model.getResult(),false);
                        msg.what = LOGIN;
                        msg.obj = loginModel;
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())){
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class,model.getResult(),false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                    }else{
                        msg.what = NET_ERROR;
                    }
                } else {
                    msg.what = NET_ERROR;
                }
                handler.sendMessage(msg);// 向handler发消息，告诉程序子进程都做完了，该干什么了。
            }
        }).start();
    }

    /**
     * Both fields must be non-empty after trimming before login starts.
     */
    private void checkInfo() {
        String tel = telEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_tel);
            return;
        }
        String verifyCode = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            TipUtils.showToast(context, R.string.input_code);
            return;
        }
        login();
    }

    /**
     * 显示再次获取验证码的时间
     */
    private void showTime() {
        // Trace: the first tick fires at once and shows 60, then 59 and so on down to 1 at the
        // 59th second; at the 60th second time is 0, so the timer cancels itself and posts
        // GET_CODE_AGAIN, and the final decrement leaves time at -1.
        time = 60;
        final Timer timer = new Timer();
        // Stored in the field so onDestroy can cancel it; the local copy lets the task cancel its
        // own timer.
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
