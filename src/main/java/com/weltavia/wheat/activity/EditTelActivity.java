/*
 * Lets a signed-in user change the phone number on the account and hands the new number back to
 * the calling screen. The user picks an area code through AreaPhoneListActivity, requests an SMS
 * code, and then submits it. Both network calls run on plain threads that post their outcome to
 * the handler, which updates the UI on the main thread. A successful code request starts a
 * 60-second countdown that shares the time field with onClick. A successful change returns the
 * number and area code with RESULT_OK.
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
import android.view.View.OnClickListener;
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

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改手機
 */
public class EditTelActivity extends SwipeBackBaseActivity implements
        OnClickListener {

    private TextView cityNumTextView, cityTextView, getCodeTextView,
            editTextView;
    private EditText telEditText, codeEditText;

    /**
     * Seconds left before a new code may be requested. onClick only sends when this is zero or
     * below, which holds before the first request and again after the countdown ends at -1.
     */
    private int time;
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private Timer countdownTimer;
    /**
     * Message types posted to the handler; NET_ERROR and GET_ERROR below continue the same
     * numbering.
     */
    private static final int GET_VERIFY_CODE = 0;
    private static final int GET_CODE_AGAIN = 1;
    private static final int AFTER_SECOND = 2;
    private static final int EDIT = 3;

    /**
     * Holds the locally generated digits after a code request. editTel then overwrites it with the
     * code the user typed, and that typed value is what goes to the server.
     */
    private String code;
    private final String TAG = EditTelActivity.class.getName();

    private final int NET_ERROR = 4;
    private final int GET_ERROR = 5;

    private ImageView image_forget_code, image_forget_clearphone;

    /**
     * Worker threads and the countdown timer post here to reach the UI thread. Every message
     * except the countdown ticks dismisses the progress dialog first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what != AFTER_SECOND && msg.what != GET_CODE_AGAIN) {
                TipUtils.dismissProgressDialog();
            }
            switch (msg.what) {
                case GET_VERIFY_CODE:
                    // Only a successful code request starts the countdown, so after a failed one
                    // time keeps its old value and the button stays clickable.
                    showTime();
                    break;
                case GET_CODE_AGAIN:
                    getCodeTextView.setText(R.string.send_code_again);
                    break;
                case AFTER_SECOND:
                    String s = context.getResources().getString(
                            R.string.send_latter);
                    // For example, a tick sent at time 42 shows "42" followed by the send_latter text.
                    getCodeTextView.setText(msg.arg1 + s);
                    break;
                case EDIT:
                    // Returns the trimmed number and the current area code to the caller under the
                    // two EXTRA keys declared below, then closes the screen.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DATA_PHONE, telEditText.getText()
                            .toString().trim());
                    intent.putExtra(EXTRA_DATA_PHONE_CODE, cityCode);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                case GET_ERROR:
                    // sendCode and editTel set obj together with GET_ERROR, and in both places it
                    // holds the ErrorModel parsed from the server result.
                    ErrorModel model = (ErrorModel) msg.obj;
                    TipUtils.showToast(context, model.getMessage());
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Result keys that the screen which started this one for a result reads back.
     */
    public static final String EXTRA_DATA_PHONE = "EXTRA_DATA_PHONE";
    public static final String EXTRA_DATA_PHONE_CODE = "EXTRA_DATA_PHONE_CODE";

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_edit_tel, null);

        cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
        cityTextView = (TextView) getView(view, R.id.tv_register_city);
        telEditText = (EditText) getView(view, R.id.et_et_tel);
        getCodeTextView = (TextView) getView(view, R.id.tv_et_get_code);
        codeEditText = (EditText) getView(view, R.id.et_et_code);
        editTextView = (TextView) getView(view, R.id.tv_et_edit);

        image_forget_code = (ImageView) getView(view, R.id.image_forget_code);
        image_forget_clearphone = (ImageView) getView(view,
                R.id.image_forget_clearphone);

        containerBaseLayout.addView(view);
    }

    /**
     * Area code without the plus sign, and its country name. Both are filled in initValues,
     * replaced by a pick from the area list, and the code is sent with both server requests.
     */
    private String cityCode = "";
    private String cityName = "";

    @Override
    protected void initValues() {

        // The clear icons start hidden, and the text watchers below show each one only while its
        // field has non-blank text.
        image_forget_code.setVisibility(View.INVISIBLE);
        image_forget_clearphone.setVisibility(View.INVISIBLE);

        initTop();
        SystemUtil.showSystemKeyBoard(context, telEditText);
        // 手机号所在地区的区号
        String phone_code = UserInfoUtils.getUserPhoneCode(context);
        // 国家名字
        String city = UserInfoUtils.getCityNameByPhoneCode(context, phone_code);
        // An empty stored area code falls back to the default code and name resources, and the
        // name looked up for the empty code is not used.
        if (!TextUtils.isEmpty(phone_code)) {
            this.cityCode = phone_code;
            this.cityName = city;
        } else {
            this.cityCode = getString(R.string.default_city_code);
            this.cityName = getString(R.string.default_city_name);
        }
        // For example, a stored code of 86 is shown as +86.
        cityNumTextView.setText("+" + cityCode);
        Log.i(TAG, "city_name==" + cityName);
        cityTextView.setText(cityName);
    }

    @Override
    protected void initListeners() {
        cityTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        editTextView.setOnClickListener(this);

        image_forget_clearphone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                image_forget_clearphone.setVisibility(View.INVISIBLE);
                telEditText.setText("");
            }
        });

        image_forget_code.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                image_forget_code.setVisibility(View.INVISIBLE);
                codeEditText.setText("");
            }
        });

        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so the clear icon stays hidden for it.
                String ss = s.toString().trim();
                if (Util.isEmpty(ss)) {
                    image_forget_code.setVisibility(View.INVISIBLE);
                } else {
                    image_forget_code.setVisibility(View.VISIBLE);
                }

            }
        });

        telEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString().trim();
                if (Util.isEmpty(ss)) {
                    image_forget_clearphone.setVisibility(View.INVISIBLE);
                } else {
                    image_forget_clearphone.setVisibility(View.VISIBLE);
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
        // Cancelling the timer and dropping queued messages keeps ticks and late network results
        // from touching views after the screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initTop() {
        titleBaseTextView.setText(R.string.edit_tel);
        moreBaseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches request code 3 used when opening AreaPhoneListActivity in onClick; the
            // picked area comes back in the code and name extras.
            case 3:
                if (resultCode == RESULT_OK) {
                    this.cityCode = data.getStringExtra("code");
                    this.cityName = data.getStringExtra("name");
                    cityNumTextView.setText("+" + cityCode);
                    Log.i("wen", "cityCode==" + cityCode);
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
            case R.id.tv_et_get_code:
                // 发送验证码
                if (time <= 0) {
                    sendCode();
                }
                break;

            case R.id.tv_et_edit:
                // 修改手机
                checkInfo();
                break;

            case R.id.tv_register_city:
                // 打开城市列表
                Intent intent = new Intent(context, AreaPhoneListActivity.class);
                startActivityForResult(intent, 3);
                break;
        }

    }

    /**
     * 获取验证码
     */
    private String getCode() {
        StringBuffer sb = new StringBuffer();
        String str = "0123456789";
        Random r = new SecureRandom();
        // Builds four distinct digits from a shrinking pool. With the pool 0123456789, drawing
        // index 3 appends 3 and leaves 012456789, so the next draw is over nine digits.
        for (int i = 0; i < 4; i++) {
            int num = r.nextInt(str.length());
            sb.append(str.charAt(num));
            str = str.replace((str.charAt(num) + ""), "");
        }
        return sb.toString();
    }

    private void sendCode() {
        // 获取手机号
        final String tel = telEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_tel);
        } else {
            TipUtils.showProgressDialog(context, R.string.get_verify_coding);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    code = getCode();
                    String verify_code = String.format(
                            getString(R.string.your_code), code);

                    // The request sends the trimmed number and the current area code; a null model
                    // is treated as a network failure below.
                    ParseModel model = UserDataManager.sendSmsChangePhone(
                            context, tel, cityCode);
                    Message msg = handler.obtainMessage();

                    Log.d(TAG, "model.getCode(): " + (model != null ? model.getCode() : null));
                    if (model != null) {
                        // 201或204发送成功
                        if (model.getCode().equals("201") || model.getCode().equals("204")) {
                            msg.what = GET_VERIFY_CODE;
                        } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {// 其他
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
     * 修改手机号
     */
    private void editTel() {
        TipUtils.showProgressDialog(context, R.string.editing);
        // 获取验证码
        code = codeEditText.getText().toString().trim();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String userID = UserInfoUtils.getUserID(context);
                String token = UserInfoUtils.getUserToken(context);
                ParseModel model = UserDataManager.editTelNew(userID, cityCode,
                        telEditText.getText().toString().trim(), code, token);
                Message msg = handler.obtainMessage();
                if (model != null) {// 网络正常
                    // 处理消息
                    if (model.getCode().equals("200")) {
                        msg.what = EDIT;
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {// 其他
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

    /**
     * 检验数据
     */
    private void checkInfo() {
        // Both fields must be non-blank after trimming before editTel runs. The local code
        // variable only checks the field and leaves the code field alone.
        String tel = telEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_tel);
            return;
        }
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            TipUtils.showToast(context, R.string.input_code);
            return;
        }
        editTel();
    }

    /**
     * 显示倒计时
     */
    private void showTime() {
        // Trace: ticks at 0 ms, 1000 ms and so on send 60 down to 1. The 61st tick sees 0, cancels
        // the timer and restores the resend label, and the decrement then leaves time at -1.
        time = 60;
        final Timer timer = new Timer();
        countdownTimer = timer;
        // Each run executes on the timer's own thread, so the UI is changed only by posting to the
        // handler.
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
