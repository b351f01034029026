/*
 * Changes the user's phone number in two steps. First, sendCode asks the server to text a code to
 * the typed number with the chosen area code; then checkInfo sends the number, area code and typed
 * code through editTel. The area code and name start from stored user info, fall back to resource
 * defaults, and can be replaced by picking in AreaPhoneListActivity under request code 3. Worker
 * threads post what codes to the main-thread handler, which also drives a 60-second resend
 * countdown run by a Timer. On success the new number is returned to the caller, and the area code
 * and name are saved.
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
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackBaseActivity;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：修改手机号界面
 */
public class EditTelActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    /**
     * Message what codes for the handler. The four static codes and the two instance codes share
     * one switch, so all six values must differ.
     */
    private static final int GET_VERIFY_CODE = 0;
    private static final int GET_CODE_AGAIN = 1;
    private static final int AFTER_SECOND = 2;
    private static final int EDIT = 3;
    private final String TAG = EditTelActivity.class.getName();
    private final int NET_ERROR = 4;
    private final int GET_ERROR = 5;
    private TextView getCodeTextView, editTextView;
    private TextView cityNumTextView, cityTextView;
    private ImageView image_forget_clearphone, image_forget_code;
    private EditText telEditText, codeEditText;
    /**
     * Seconds left in the resend countdown; the Timer thread decrements it while onClick reads it
     * on the main thread, hence volatile. It ends at -1, and any value at or below 0 allows a
     * resend.
     */
    private volatile int time;
    /**
     * Latest timer started by showTime, kept so onDestroy can cancel it.
     */
    private Timer countdownTimer;
    /**
     * Set to a generated value in sendCode, then replaced with the typed code in editTel before
     * the update request, so the typed code is what the server receives.
     */
    private String code;
    /**
     * Area code and name sent with requests and saved on success; set in initValues and
     * onActivityResult.
     */
    private String cityCode = "";
    private String cityName = "";
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including each countdown tick, dismisses the progress dialog; this is
            // how the dialog from sendCode or editTel closes.
            TipUtils.dismissProgressDialog();
            switch (msg.what) {
                case GET_VERIFY_CODE:
                    showTime();
                    break;
                case GET_CODE_AGAIN:
                    getCodeTextView.setText(R.string.send_code_again);
                    break;
                // arg1 holds the seconds left, put there by the timer task; the label shows that
                // number followed by the send_latter string.
                case AFTER_SECOND:
                    String show = context.getResources().getString(R.string.send_latter);
                    getCodeTextView.setText(msg.arg1 + show);
                    break;
                // On success the trimmed number goes back to the caller under "tel", and the area
                // code and name are persisted so the next visit starts from them.
                case EDIT:
                    Intent intent = new Intent();
                    intent.putExtra("tel", telEditText.getText().toString()
                            .trim());
                    setResult(RESULT_OK, intent);
                    UserInfoUtils.saveUserInfo(context, "phone_code", cityCode);
                    UserInfoUtils.saveUserInfo(context, "city_name", cityName);
                    finish();
                    break;
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                case GET_ERROR:
                    ErrorModel errorModel = (ErrorModel) msg.obj;
                    TipUtils.showToast(context, errorModel.getMessage());
                    break;
            }
        }
    };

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
        image_forget_clearphone = (ImageView) getView(view, R.id.image_forget_clearphone);
        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        // The clear icons start hidden; the text watchers show them once their field has non-blank
        // text.
        image_forget_code.setVisibility(View.INVISIBLE);
        image_forget_clearphone.setVisibility(View.INVISIBLE);
        initTop();
        // 使弹出键盘
        SystemUtil.showSystemKeyBoard(context, telEditText);

        String phone_code = UserInfoUtils.getUserInfo(context, "phone_code");
        String city = UserInfoUtils.getUserInfo(context, "city_name");
        // The stored area code decides the choice: when present, the stored city name is used as
        // is; otherwise both values come from resource defaults.
        if (!TextUtils.isEmpty(phone_code)) {
            cityCode = phone_code;
            cityName = city;
        } else {
            cityCode = getString(R.string.default_city_code);
            cityName = getString(R.string.default_city_name);
        }
        // Shown with a leading plus sign, so a code of 44 appears as "+44".
        cityNumTextView.setText("+" + cityCode);
        Log.i(TAG, "city_name==" + cityName);
        cityTextView.setText(cityName);
    }

    @Override
    protected void initListeners() {
        cityTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        editTextView.setOnClickListener(this);
        // Hides the icon before clearing; the phone watcher would also hide it once the text
        // becomes empty.
        image_forget_clearphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_forget_clearphone.setVisibility(View.INVISIBLE);
                telEditText.setText("");
            }
        });
        image_forget_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_forget_code.setVisibility(View.INVISIBLE);
                codeEditText.setText("");
            }
        });
        // Only afterTextChanged does work: it shows the clear icon for non-blank text and hides it
        // for empty or whitespace-only text.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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
        telEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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
        // Stops the countdown so the timer thread stops posting ticks once the activity is
        // destroyed; the field is null if no code was ever requested.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initTop() {
        titleBaseTextView.setText(R.string.edit_tel);
        topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
        moreBaseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 3 matches the AreaPhoneListActivity launch in onClick, and the picker
            // returns "code" and "name" extras. A cancelled pick leaves the current area
            // unchanged.
            case 3:
                if (resultCode == RESULT_OK) {
                    cityCode = data.getStringExtra("code");
                    cityName = data.getStringExtra("name");
                    cityNumTextView.setText("+" + cityCode);
                    Log.i("wen", "cityCode==" + cityCode);
                    cityTextView.setText(cityName);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_et_get_code:
                // Ignores taps while the countdown is above zero, so no new code is requested
                // until it runs out.
                if (time <= 0)
                    sendCode();
                break;
            case R.id.tv_et_edit:
                checkInfo();
                break;
            case R.id.tv_register_city:
                Intent intent = new Intent(context, AreaPhoneListActivity.class);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a 4-digit string with no repeated digit. Each pick takes a random index into the
     * remaining pool and then removes that digit, so the pool shrinks from 10 to 6. For example,
     * picking index 3 from "0123456789" appends '3' and leaves "012456789".
     */
    private String getCode() {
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
        // Read on the main thread and captured as final so the worker uses this exact value.
        final String tel = telEditText.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            TipUtils.showToast(context, R.string.input_tel);
        } else {
            TipUtils.showProgressDialog(context, R.string.get_verify_coding);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    code = getCode();
                    String chineseCode = String.format(getString(R.string.your_code), code);
                    ParseModel model = UserDataManager.sendSmsChangePhone(tel, cityCode);
                    Message msg = handler.obtainMessage();
                    Log.d(TAG, "model.getCode(): " + (model != null ? model.getCode() : null));
                    if (model != null) {
                        // The send step treats "201" and "204" as success and starts the
                        // countdown. Only "400" and "422" are parsed as an ErrorModel, and every
                        // other code, or a null model, becomes a network error. This mapping
                        // differs from editTel's.
                        if (model.getCode().equals("201")
                                || model.getCode().equals("204")) {
                            msg.what = GET_VERIFY_CODE;
                        } else if (model.getCode().equals("400")
                                || model.getCode().equals("422")) {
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

    private void editTel() {
        TipUtils.showProgressDialog(context, R.string.editing);
        code = codeEditText.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = UserInfoUtils.getUserInfo(context, "id");
                String token = UserInfoUtils.getUserInfo(context, "token");
                // Sends the stored id and token together with the area code, the trimmed number
                // and the typed code.
                ParseModel model = UserDataManager.editTelNew(id, cityCode, telEditText.getText().toString().trim(),
                        code, token);
                Message msg = handler.obtainMessage();
                if (model != null) {
                    // Only "200" is success; other codes accepted by
                    // CodeCompareUtils.isMoreThanZero are parsed as an ErrorModel, and the rest
                    // report a network error.
                    if (model.getCode().equals("200")) {
                        msg.what = EDIT;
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
     * Checks only that the number and code are non-blank; their format is not checked here.
     */
    private void checkInfo() {
        if (TextUtils.isEmpty(telEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.input_tel);
        } else if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.input_code);
        } else {
            editTel();
        }
    }

    /**
     * Counts down from 60. The task runs at once and then every 1000 ms, posting AFTER_SECOND with
     * 60, 59 down to 1. On the 61st run it sees 0, cancels itself and posts GET_CODE_AGAIN, and
     * the decrement after that leaves time at -1.
     */
    private void showTime() {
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
