/*
 * Registers a new account by phone number. The user picks a dialing region, asks for an SMS
 * verification code, then enters the code and a password; the activity then registers, links the
 * guest identity and logs in. Each network call runs on its own new thread and reports back by
 * posting a Message whose what field picks the next step in the handler. REGISTER starts the guest
 * sync, SYN_USER_INFO starts login, and LOGIN saves the user and opens the main screen in a fresh
 * task. A one-second Timer counts down the resend delay, and the shared volatile time field gates
 * new code requests.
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
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RegisterModel;
import com.weltavia.wheat.utils.ActivityUtils;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackBaseActivity;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */

public class RegisterActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    private final String TAG = RegisterActivity.class.getName();

    /**
     * Message what codes shared by the worker threads and the handler. NET_ERROR covers both a
     * null response and any status a caller does not map. GET_ERROR carries an ErrorModel in obj
     * for a toast.
     */
    private static final int NET_ERROR = 0;
    private static final int GET_ERROR = 1;
    private static final int GET_VERIFY_CODE = 2;
    private static final int GET_CODE_AGAIN = 3;
    private static final int AFTER_SECOND = 4;
    private static final int REGISTER = 5;
    private static final int LOGIN = 6;
    private static final int SYN_USER_INFO = 7;

    private TextView cityNumTextView;
    private TextView cityTextView;
    private EditText telEditText;
    private TextView getCodeTextView;
    private EditText codeEditText;
    private EditText pswEditText;
    private TextView registerTextView;
    private TextView knowTextView;
    private ImageView image_regist_clearphone;
    private ImageView image_regist_code;
    private ImageView image_regist_inputsecret;
    /**
     * Filled by register() and read again by login(), so the login after registration sends the
     * same trimmed password the account was created with.
     */
    private String psw = "";
    private String tel;
    private String code;

    /**
     * Dialing code and region name shown at the top of the form. They come from stored preferences
     * or resource defaults in initValues, are replaced by the region picker result, and are saved
     * back to preferences after register and login.
     */
    private String cityCode = "";
    private String cityName = "";

    //60s
    private volatile int time;

    private static final String PHONE_NUMBER_HAS_BEEN_REGISTERED = "phone number has been registered";
    private static final String VERIFY_CODE_ERROR = "verify code error";


    /**
     * Created on the activity's thread, so every view update and each step of the register, sync
     * and login chain runs here. The worker threads only fill in and send messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message except countdown ticks closes any progress dialog, including intermediate
            // chain steps. So a dialog lasts only until the next non-countdown message arrives.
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
                    String show = context.getResources().getString(R.string.send_latter);
                    // arg1 holds the seconds left from the timer tick, so a tick of 57 shows "57"
                    // followed by the send_latter text.
                    getCodeTextView.setText(msg.arg1 + show);
                    break;
                case REGISTER:
                    // The region is saved here as well as at login, so the next visit to this
                    // screen preselects it through initValues.
                    UserInfoUtils.saveUserInfo(context, "phone_code", cityCode);
                    UserInfoUtils.saveUserInfo(context, "city_name", cityName);

                    Object obj = msg.obj;
                    // Only a RegisterModel result moves the chain on. Any other obj ends it here,
                    // with the dialog already dismissed and no toast shown.
                    if (obj != null && obj instanceof RegisterModel) {
                        RegisterModel model = (RegisterModel) obj;
                        // Links the new account id with the stored guest id. If the sync answers
                        // 200, the SYN_USER_INFO message starts login.
                        sycUserInfo(model.getId(), TryStartToast.getTouristId(RegisterActivity.this));
                    }
                    break;
                case LOGIN:
                    UserInfoUtils.saveUserInfo(context, (LoginModel) msg.obj);
                    UserInfoUtils.saveUserInfo(context, "phone_code", cityCode);
                    UserInfoUtils.saveUserInfo(context, "city_name", cityName);

                    // Empties the tracked activity list before leaving. CLEAR_TASK together with
                    // NEW_TASK also removes this task's activities, so pressing back from the main
                    // screen cannot return to registration.
                    ActivityUtils.getInstance().getAliveActivity().clear();

                    Intent intent = new Intent(context, com.weltavia.wheat.MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // Reads back the id that was just saved from the LoginModel and uses it to
                    // sign the analytics profile in.
                    MobclickAgent.onProfileSignIn(UserInfoUtils.getUserInfo(context, "id"));
                    finish();
                    break;
                case SYN_USER_INFO:
                    login();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        // The layout is inflated without a parent and added to the base class container, which
        // keeps the shared top bar from the base activity.
        View view = View.inflate(context, R.layout.activity_register, null);
        cityNumTextView = getView(view, R.id.tv_register_city_num);
        cityTextView = getView(view, R.id.tv_register_city);
        telEditText = getView(view, R.id.et_register_tel);
        getCodeTextView = getView(view, R.id.tv_register_get_code);
        codeEditText = getView(view, R.id.et_register_code);
        pswEditText = getView(view, R.id.et_register_psw);
        registerTextView = getView(view, R.id.tv_register_sure);
        knowTextView = getView(view, R.id.tv_register_shoud_know);
        image_regist_clearphone = getView(view, R.id.image_regist_clearphone);
        image_regist_code = getView(view, R.id.image_regist_code);
        image_regist_inputsecret = getView(view, R.id.image_regist_inputsecret);

        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        initTop();

        SystemUtil.showSystemKeyBoard(context, telEditText);

        // The stored phone_code preference decides between the saved region and the resource
        // defaults. city_name is only read when a code was stored.
        String code = UserInfoUtils.getUserInfo(context, "phone_code");
        if (TextUtils.isEmpty(code) || code == null) {
            cityCode = getString(R.string.default_city_code);
            cityName = getString(R.string.default_city_name);
        } else {
            cityCode = code;
            cityName = UserInfoUtils.getUserInfo(context, "city_name");
        }
        // The dialing code is shown with a leading plus, so a stored code of 86 displays as +86.
        cityNumTextView.setText("+" + cityCode);
        cityTextView.setText(cityName);
    }

    @Override
    protected void initListeners() {
        // Clear icons start hidden. Each text watcher below shows its icon only while the trimmed
        // field text is non-empty, and each icon's click empties its field and hides the icon.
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
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed first, so input of only spaces still counts as empty and keeps
                // the clear icon hidden.
                String ss = s.toString().trim();
                if (Util.isEmpty(ss)) {
                    image_regist_clearphone.setVisibility(View.INVISIBLE);
                } else {
                    image_regist_clearphone.setVisibility(View.VISIBLE);
                }
            }
        });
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
                    image_regist_code.setVisibility(View.INVISIBLE);
                } else {
                    image_regist_code.setVisibility(View.VISIBLE);
                }
            }
        });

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
                    image_regist_inputsecret.setVisibility(View.INVISIBLE);
                } else {
                    image_regist_inputsecret.setVisibility(View.VISIBLE);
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
        // Stops the countdown, so its timer thread no longer posts ticks to the handler after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化头部视图
     */
    private void initTop() {
        titleBaseTextView.setText(R.string.register);
        topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
        moreBaseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 matches the startActivityForResult for the region picker in onClick. Its
        // code and name extras replace the current region and refresh both labels.
        switch (requestCode) {
            case 3:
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
            case R.id.tv_register_get_code:
                // time is 0 before the first request and ends at -1 after the countdown, so a new
                // code can be requested then but not while seconds remain.
                if (time <= 0) {
                    sendCode();
                }
                break;
            case R.id.tv_register_sure:
                register();
                break;
            case R.id.tv_register_shoud_know:
                Intent intent = new Intent(context, UsingHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_register_city:
                Intent i = new Intent(context, AreaPhoneListActivity.class);
                startActivityForResult(i, 3);
                break;

            default:
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @return
     */
    private String getCode() {
        StringBuffer sb = new StringBuffer();

        String str = "0123456789";

        Random r = new Random();
        // Picks four different digits. Each round draws an index into the remaining pool and then
        // removes that digit, so the pool shrinks from 10 to 7 and no digit repeats. For example,
        // drawing index 3 from "0123456789" appends 3 and leaves "012456789".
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
        // The trimmed number is stored in the field, which the worker thread and the later steps
        // read.
        tel = telEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_tel);
        } else {
            TipUtils.showProgressDialog(context, R.string.get_verify_coding);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    code = getCode();
                    String msgContent = String.format(getString(R.string.your_code), code);
                    ParseModel parseModel = UserDataManager.sendSmsNew(tel, cityCode);
                    Message msg = handler.obtainMessage();
                    if (parseModel != null) {
                        String code = parseModel.getCode();
                        // Status 200 or 204 starts the resend countdown. 400 or 422 parses the
                        // result as an ErrorModel for a toast, and any other status is treated as
                        // a network error.
                        if (code.equals("204") || code.equals("200")) {
                            msg.what = GET_VERIFY_CODE;
                        } else if (parseModel.getCode().equals("400") || parseModel.getCode().equals("422")) {
                            ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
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
     * 注册
     */
    private void register() {
        // Checks run in the order phone, code, password, so only the first missing field is
        // reported, and the fields are only copied once phone and code are present.
        if (TextUtils.isEmpty(telEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.input_tel);
        } else if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.input_code);
        } else {
            tel = telEditText.getText().toString().trim();
            code = codeEditText.getText().toString().trim();
            psw = pswEditText.getText().toString().trim();
            if (TextUtils.isEmpty(psw)) {
                TipUtils.showToast(context, R.string.input_want_psw);
            } else if (psw.length() < 6 || psw.length() > 20) {
                TipUtils.showToast(context, R.string.psw_length);
            } else {
                TipUtils.showProgressDialog(context, R.string.registing);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ParseModel parseModel = UserDataManager.register(cityCode, tel, psw, code);
                        Message msg = handler.obtainMessage();
                        if (parseModel != null) {
                            // 201, 204 and 200 count as success. A status starting with 40 or 50,
                            // or exactly 422, gives an error toast, so 409 matches the 40 prefix
                            // while 302 falls through to NET_ERROR.
                            if (parseModel.getCode().equals("201") || parseModel.getCode().equals("204") ||
                                    parseModel.getCode().equals("200")) {
                                // The parsed RegisterModel supplies the new account id that the
                                // handler passes to the guest sync.
                                RegisterModel registerModel = ModelUtil.getModel(RegisterModel.class, parseModel.getResult(), false);
                                msg.obj = registerModel;
                                msg.what = REGISTER;
                            } else if (parseModel.getCode().substring(0, 2).equals("40")
                                    || parseModel.getCode().equals("422")
                                    || parseModel.getCode().substring(0, 2).equals("50")) {
                                ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
                                msg.obj = errorModel;
                                msg.what = GET_ERROR;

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
    }

    /**
     * 登录
     */
    private void login() {
        // Reached only from the SYN_USER_INFO message after a successful sync. It uses cityCode,
        // tel and psw as register() left them.
        TipUtils.showProgressDialog(context, R.string.logining);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ParseModel parseModel = UserDataManager.login(cityCode, tel, psw);
                Message msg = handler.obtainMessage();
                if (parseModel != null) {
                    // Only 201 counts as success here, unlike register. Other codes that
                    // CodeCompareUtils.isMoreThanZero accepts become error toasts, and the rest
                    // become network errors.
                    if (parseModel.getCode().equals("201")) {
                        LoginModel loginModel = ModelUtil.getModel(LoginModel.class, parseModel.getResult(), false);
                        msg.what = LOGIN;
                        msg.obj = loginModel;
                    } else if (CodeCompareUtils.isMoreThanZero(parseModel.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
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
     * Holds the most recently started countdown Timer so onDestroy can cancel it.
     */
    private Timer countDownTimer;

    /**
     * 显示60s倒计时
     */
    private void showTime() {
        // Reset to 60 before scheduling. The first tick runs at once and shows 60, then one tick
        // per second down to 1. The 61st tick sees 0, cancels the timer, shows the resend text and
        // leaves time at -1.
        time = 60;

        final Timer timer = new Timer();
        countDownTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The tick reads time, posts the matching message and only then decrements, so the
                // value shown is the one before the decrement.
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

    /**
     * 同步用户的临客身份
     *
     * @param user_id
     * @param tourist_id
     */
    private void sycUserInfo(final String user_id, final String tourist_id) {
        // No progress dialog is shown for this step, because the REGISTER message already
        // dismissed the previous one. Only status 200 moves on to login, and other codes that
        // CodeCompareUtils.isMoreThanZero accepts give an error toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel parseModel = UserDataManager.synUserInfo(user_id, tourist_id);
                Message msg = handler.obtainMessage();
                if (parseModel != null) {
                    if (parseModel.getCode().equals("200")) {
                        msg.what = SYN_USER_INFO;
                    } else if (CodeCompareUtils.isMoreThanZero(parseModel.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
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
