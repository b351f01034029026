/*
 * Lets the user edit either their nickname or a linkers value on one screen, chosen by the integer
 * "mark" extra. A mark of 0 means nickname; any other value, including the -1 default when the
 * extra is absent, means linkers. The sure button goes to checkInfo or setLinkers. Each validates
 * the trimmed input with getChineseLength, and setLinkers also applies a regex, then starts a
 * worker thread that calls UserDataManager with the stored id and token. The worker posts a
 * message code to the handler field, which either returns the value through setResult and
 * finishes, or shows a toast.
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
 * 描述：修改昵称界面
 */
public class EditNickNameActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    private TextView sureTextView, lengthTextView;
    /**
     * Message what codes that the worker threads set and the handler switches on; each must stay
     * distinct for the switch to route correctly.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int EDIT_NICK_NAME = 2;
    private final int SET_LINKERS = 3;
    private EditText nameEditText;
    /**
     * Screen mode read from the intent in initValues; onClick reads it again to pick which
     * validation and request path runs.
     */
    private int mark = 0;
    /**
     * Clear button that empties the input; its visibility follows whether the trimmed text is
     * non-empty.
     */
    private ImageView image_forget_code;

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_edit_nick_name, null);
        nameEditText = (EditText) getView(view, R.id.et_enn_nick_name);
        lengthTextView = (TextView) getView(view, R.id.tv_enn_length);
        sureTextView = (TextView) getView(view, R.id.tv_enn_sure);
        image_forget_code = (ImageView) getView(view, R.id.image_forget_code);
        // Hidden until initValues knows whether a prefilled nickname exists.
        image_forget_code.setVisibility(View.INVISIBLE);
        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        moreBaseLayout.setVisibility(View.GONE);
        topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
        Intent intent = getIntent();
        mark = intent.getIntExtra("mark", -1);
        // Only nickname mode prefills the field, from the "nick_name" extra; linkers mode starts
        // empty.
        if (mark == 0) {
            titleBaseTextView.setText(R.string.edit_nick_name);
            String nick_name = intent.getStringExtra("nick_name");
            nameEditText.setText(nick_name);
            lengthTextView.setText(R.string.edit_nick_name_know);
        } else {
            titleBaseTextView.setText(R.string.set_linkers);
            lengthTextView.setText(R.string.set_linkers_know);
        }

        // Sets the clear icon for the prefilled text directly, so a prefilled nickname shows the
        // icon at once without any typing.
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
        // Both beforeTextChanged and afterTextChanged set the icon, but beforeTextChanged sees the
        // old text, so the afterTextChanged call, which sees the new text, decides the final
        // state. Whitespace-only text counts as empty in both.
        nameEditText.addTextChangedListener(new TextWatcher() {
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
        // A mark of 0 validates and saves a nickname; every other mark value goes through the
        // linkers path.
        if (mark == 0) {
            checkInfo();
        } else {
            setLinkers();
        }

    }

    //编辑昵称
    private void editNickName() {
        // The progress dialog shown here is dismissed by the handler for whichever message the
        // worker sends back.
        TipUtils.showProgressDialog(context, R.string.editing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = UserInfoUtils.getUserInfo(context, "id");
                String token = UserInfoUtils.getUserInfo(context, "token");
                // Runs on the worker thread so the blocking request stays off the main thread; the
                // id and token come from stored user info.
                ParseModel model = UserDataManager.editNickName(id, nameEditText.getText().toString().trim(), token);
                Message msg = handler.obtainMessage();
                if (model != null) {
                    // A "200" code means success. A code accepted by
                    // CodeCompareUtils.isMoreThanZero has an ErrorModel parsed from its result,
                    // whose message the handler shows. Any other code, or a null model, is
                    // reported as a network error.
                    if (model.getCode().equals("200")) {
                        msg.what = EDIT_NICK_NAME;
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;     // 获取错误信息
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
     * Weighted length: each character in the range U+0391 to U+FFE5 counts 2, and any other
     * character counts 1. For example, "ab小麦" gives 1 + 1 + 2 + 2 = 6. Each character is tested by
     * matching a one-character substring against that class.
     */
    public static int getChineseLength(String validateStr) {
        String value = validateStr;
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else {
                /* 其他字符长度为1 */
                valueLength += 1;
            }
        }
        return valueLength;
    }

    private void setLinkers() {
        // The empty check uses the trimmed text, so input made only of spaces is rejected here
        // too.
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            TipUtils.showToast(context, R.string.input_linkers);
        } else {
            // Whole-string rule: a letter followed by 5 to 19 letters, digits, underscores or
            // hyphens, so 6 to 20 characters in total. The match is computed up front but only
            // consulted after the checks below, which give a more specific toast first.
            String regEx = "^[a-zA-Z][a-zA-Z0-9_-]{5,19}$";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(nameEditText.getText().toString().trim());
            boolean b = matcher.matches();
            // The length checks use the weighted length. For example, "abc" weighs 3 and gets the
            // too-short toast, while "1abcdef" weighs 7 and passes on to the first-letter check.
            if (getChineseLength(nameEditText.getText().toString().trim()) < 6) {
                TipUtils.showToast(context, R.string.input_linkers_less);
            } else {
                if (getChineseLength(nameEditText.getText().toString().trim()) > 20) {
                    TipUtils.showToast(context, R.string.input_linkers_more);
                } else {
                    Pattern p = Pattern.compile("[a-zA-Z]");
                    // substring(0, 1) is in range because the text is known to be non-empty by
                    // this point.
                    if (!p.matcher(nameEditText.getText().toString().trim().substring(0, 1)).matches()) {
                        TipUtils.showToast(context, R.string.input_linkers_start);
                    } else {
                        // Reaching here means the length and first letter are fine, so a failed
                        // match means some other character is not a letter, digit, underscore or
                        // hyphen. For example, "abc#def" fails only at this step.
                        if (!b) {
                            TipUtils.showToast(context, R.string.input_linkers_error);
                        } else {
                            TipUtils.showProgressDialog(context, R.string.setting);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String id = UserInfoUtils.getUserInfo(context, "id");
                                    String token = UserInfoUtils.getUserInfo(context, "token");
                                    ParseModel model = UserDataManager.setLinkers(id, nameEditText.getText().toString().trim(), token);
                                    Message msg = handler.obtainMessage();
                                    if (model != null) {
                                        // Same code mapping as editNickName, but success posts
                                        // SET_LINKERS so the handler returns the value under the
                                        // "linkers" key.
                                        if (model.getCode().equals("200")) {
                                            msg.what = SET_LINKERS;
                                        } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                                            ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
                                            msg.what = GET_ERROR;
                                            msg.obj = errorModel;     // 获取错误信息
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
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on that thread's looper and may touch views. Every message first dismisses the progress
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TipUtils.dismissProgressDialog();
            switch (msg.what) {
                case EDIT_NICK_NAME:
                    // On nickname success, the new nickname is stored in user info before it is
                    // returned under "nick_name" and the activity finishes with RESULT_OK.
                    UserInfoUtils.saveUserInfo(context, "nickname", nameEditText.getText().toString()
                            .trim());
                    Intent intent = new Intent();
                    intent.putExtra("nick_name", nameEditText.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case SET_LINKERS:
                    Intent intent1 = new Intent();
                    intent1.putExtra("linkers", nameEditText.getText().toString().trim());
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                case GET_ERROR:
                    // Both GET_ERROR senders put the parsed ErrorModel in obj, so the cast matches
                    // what the workers send.
                    ErrorModel errorModel = (ErrorModel) msg.obj;
                    TipUtils.showToast(context, errorModel.getMessage());
                    break;
            }
        }
    };

    /**
     * Nickname rule: trimmed, non-empty, and a weighted length from 3 to 16. For example, "ab"
     * weighs 2 and is too short, while "小麦" weighs 4 and is sent.
     */
    private void checkInfo() {
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            TipUtils.showToast(context, R.string.hint_name_empty);
        } else {
            getChineseLength(name);
            if (getChineseLength(name) < 3) {
                TipUtils.showToast(context, R.string.nick_name_length_less);
            } else if (getChineseLength(name) > 16) {
                TipUtils.showToast(context, R.string.nick_name_length_more);
            } else {
                editNickName();
            }
        }
    }

}
