/*
 * Screen with one text field used in two modes, chosen by the int extra "mark": 0 edits the
 * nickname, prefilled from "nick_name", and any other value sets "linkers". The sure button runs
 * checkInfo or setLinkers, which check weighted length with getChineseLength and, for linkers, a
 * pattern. A worker thread then calls UserDataManager with the stored user id and token and posts
 * the outcome to handler. handler dismisses the progress dialog and either toasts an error or
 * returns the value in a result intent with RESULT_OK and finishes. A clear icon is shown while
 * the field has text.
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
 * 文件描述： 编辑昵称
 */
public class EditNickNameActivity extends SwipeBackBaseActivity implements View.OnClickListener {
    private EditText nameEditText;

    private TextView lengthTextView;

    private TextView sureTextView;

    /**
     * Serves as the clear button for the field.
     */
    private ImageView image_forget_code;

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_edit_nick_name, null);
        nameEditText = (EditText) getView(view, R.id.et_enn_nick_name);
        lengthTextView = (TextView) getView(view, R.id.tv_enn_length);
        sureTextView = (TextView) getView(view, R.id.tv_enn_sure);
        image_forget_code= (ImageView) getView(view, R.id.image_forget_code);
        // Starts hidden; initValues and the text watcher decide when it shows.
        image_forget_code.setVisibility(View.INVISIBLE);
        containerBaseLayout.addView(view);
        SystemUtil.showSystemKeyBoard(context, nameEditText);
    }

    @Override
    protected void initValues() {
        moreBaseLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        // A missing extra gives -1, which selects the linkers mode.
        mark = intent.getIntExtra("mark", -1);
        if (mark == 0) {
            titleBaseTextView.setText(R.string.edit_nick_name);
            String nick_name = intent.getStringExtra("nick_name");
            nameEditText.setText(nick_name);
            lengthTextView.setText(R.string.edit_nick_name_know);
        } else {
            titleBaseTextView.setText(R.string.set_linkers);
            lengthTextView.setText(R.string.set_linkers_know);
        }

        // The clear icon starts visible only when the initial text is not empty.
        if (!nameEditText.getText().toString().equals("")) {
            image_forget_code.setVisibility(View.VISIBLE);
        } else {
            image_forget_code.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void initListeners() {
        sureTextView.setOnClickListener(this);

        image_forget_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEditText.setText("");
                image_forget_code.setVisibility(View.INVISIBLE);
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Both callbacks check trimmed text; this one sees the text before the change, so the
            // later afterTextChanged call decides the final visibility.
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
        // Umeng session tracking follows the activity's resume and pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int EDIT_NICK_NAME = 2;
    private final int SET_LINKERS = 3;
    private int mark = 0;
    /**
     * Created on the thread that builds the activity; the progress dialog is dismissed for every
     * message before the switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TipUtils.dismissProgressDialog();
            switch (msg.what) {
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                case GET_ERROR:
                    // obj is the ErrorModel parsed from the response result, and its message is
                    // shown.
                    ErrorModel model = (ErrorModel) msg.obj;
                    TipUtils.showToast(context, model.getMessage());
                    break;
                case EDIT_NICK_NAME:
                    Intent intent1 = new Intent();
                    // The trimmed new nickname goes back under "nick_name"; a linkers result goes
                    // back under "linkers" below.
                    intent1.putExtra("nick_name", (String) msg.obj);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
                case SET_LINKERS:
                    Intent intent = new Intent();
                    intent.putExtra("linkers", (String) msg.obj);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Only the sure button is registered with this listener, so any call here is a submit for the
     * current mode.
     */
    @Override
    public void onClick(View v) {
        if (mark == 0) {
            checkInfo();
        } else {
            setLinkers();
        }


    }

    private void editNickName() {
        TipUtils.showProgressDialog(context, R.string.editing);
        // The trimmed name is captured on the UI thread before the worker thread starts.
        final String name = nameEditText.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = UserInfoUtils.getUserID(context);
                String token = UserInfoUtils.getUserToken(context);
                ParseModel model = UserDataManager.editNickName(id, name, token);
                Message msg = handler.obtainMessage();
                // null maps to NET_ERROR, code "200" to success carrying the name, a code accepted
                // by CodeCompareUtils.isMoreThanZero to GET_ERROR with the parsed ErrorModel, and
                // anything else to NET_ERROR.
                if (model == null) {
                    msg.what = NET_ERROR;
                } else {
                    if (model.getCode().equals("200")) {
                        msg.what = EDIT_NICK_NAME;
                        msg.obj = name;
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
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

    public static int getChineseLength(String validateStr) {
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        for (int i = 0; i < validateStr.length(); i++) {
            String temp = validateStr.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * Checks run in this order, and the first failure shows its toast: empty, weighted length
     * under 6, weighted length over 20, first char not an ASCII letter, full pattern mismatch.
     * Only text that passes all of them is sent.
     */
    private void setLinkers() {
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.input_linkers);
        } else {

            // A letter followed by 5 to 19 letters, digits, underscores or hyphens, so 6 to 20
            // chars in all; "a_b-12" passes while "ab cd12" fails. The result is read only at the
            // last check.
            String regEx = "^[a-zA-Z][a-zA-Z0-9_-]{5,19}$";

            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(nameEditText.getText().toString().trim());
            boolean b = matcher.matches();

            // Three CJK characters weigh 6 and pass this length check, then fail the first-letter
            // check.
            if (getChineseLength(nameEditText.getText().toString().trim()) < 6) {
                TipUtils.showToast(context, R.string.input_linkers_less);

            } else if (getChineseLength(nameEditText.getText().toString().trim()) > 20) {
                TipUtils.showToast(context, R.string.input_linkers_more);

            } else {
                Pattern p = Pattern.compile("[a-zA-Z]");
                if (!p.matcher(nameEditText.getText().toString().trim().substring(0, 1)).matches()) {
                    TipUtils.showToast(context, R.string.input_linkers_start);
                } else {
                    if (!b) {
                        TipUtils.showToast(context, R.string.input_linkers_error);
                    } else {

                        TipUtils.showProgressDialog(context, R.string.setting);
                        final String linkers = nameEditText.getText().toString().trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String id = UserInfoUtils.getUserID(context);
                                String token = UserInfoUtils.getUserToken(context);
                                ParseModel model = UserDataManager.setLinkers(id, linkers, token);
                                Message msg = handler.obtainMessage();
                                if (model == null) {
                                    msg.what = NET_ERROR;
                                } else {
                                    if (model.getCode().equals("200")) {
                                        msg.what = SET_LINKERS;
                                        msg.obj = linkers;
                                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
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
            }

        }


    }

    /**
     * Trimmed name must be non-empty with weighted length 3 to 16 inclusive: "ab" (2) is too
     * short, "张三" (4) passes, eight CJK characters (16) pass, and nine (18) are too long.
     */
    private void checkInfo() {
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            TipUtils.showToast(context, R.string.hint_name_empty);

        } else if (getChineseLength(name) < 3) {
            TipUtils.showToast(context, R.string.nick_name_length_less);
        } else if (getChineseLength(name) > 16) {
            TipUtils.showToast(context, R.string.nick_name_length_more);
        } else {
            editNickName();
        }
    }
}
