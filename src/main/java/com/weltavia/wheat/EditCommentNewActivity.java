/*
 * A full-screen editor that either posts a new comment or updates an existing one, chosen by the
 * "type" extra ("update" or anything else). Unsent text is kept in user info under
 * "last_input_comment". It is saved when the user leaves by the back key, the back area or a tap
 * above the editor, restored in initWid, and cleared when a new comment is posted. onClick guards
 * with publishing and disables the button, then starts commit_comment or getChildrenCommentUpdate.
 * Both post the same codes to hander, which reports the outcome and finishes with RESULT_OK on
 * success.
 */
package com.weltavia.wheat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.tencent.open.utils.Util;

/**
 * 留言
 */
public class EditCommentNewActivity extends BaseActivity implements
        View.OnClickListener {
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int GET_DATA = 2;
    private String pid;
    private EditText edit_text_content;
    private RelativeLayout rl_edit_comment_back;
    private Button btn_comment_clear, btn_comment_publish;

    String content;
    private String title;
    private String type, updateContent;
    private String user_name;
    /**
     * Set in onClick when a request starts and cleared only on NET_ERROR, blocking a second
     * request while one is pending.
     */
    private boolean publishing;

    @Override
    protected void initView() {
        View view = View.inflate(context, R.layout.activity_edit_new_comment, null);
        edit_text_content = getView(view, R.id.edit_text_content);
        btn_comment_publish = getView(view, R.id.btn_comment_publish);
        btn_comment_clear = getView(view, R.id.btn_comment_clear);
        rl_edit_comment_back = getView(view, R.id.rl_edit_comment_back);
        containerBaseLayout.addView(view);
        moreBaseTextView.setVisibility(View.GONE);
        // The shared top bar is hidden, and rl_edit_comment_back acts as the back control instead.
        topBaseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initValues() {
        initWid();
    }

    @Override
    protected void initListeners() {

    }

    private void initWid() {
        type = getIntent().getStringExtra("type");
        pid = getIntent().getStringExtra("pid");
        title = getIntent().getStringExtra("title");
        updateContent = getIntent().getStringExtra("updateContent");
        // The text being edited is shown first. A saved non-empty draft, restored at the end of
        // this method, replaces it.
        edit_text_content.setText(updateContent);
        user_name = getIntent().getStringExtra("user_name");

        // When a user name is given, the hint becomes the reply prompt followed by the name and a
        // colon.
        if (user_name != null && user_name.length() != 0) {
            edit_text_content.setHint(getString(R.string.comment_reply) + " " + user_name + ":");
        }
        titleBaseTextView.setText(title);
        rl_edit_comment_back.setOnClickListener(this);
        btn_comment_publish.setOnClickListener(this);
        btn_comment_clear.setOnClickListener(this);
        context = getApplicationContext();
        edit_text_content.requestFocus();
        edit_text_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Both buttons are enabled only while the trimmed text is non-empty, so typing only spaces
        // disables them. The setText above runs before this watcher exists and does not change the
        // buttons. The draft restore below does.
        edit_text_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().trim().length();
                if (length > 0) {
                    btn_comment_publish.setEnabled(true);
                    btn_comment_clear.setEnabled(true);
                } else {
                    btn_comment_publish.setEnabled(false);
                    btn_comment_clear.setEnabled(false);
                }
            }
        });
        String last_input_comment = UserInfoUtils.getUserInfo(context,
                "last_input_comment");
        if (!TextUtils.isEmpty(last_input_comment)) {
            edit_text_content.setText(last_input_comment);
            // Places the cursor after the restored draft so typing continues at its end.
            edit_text_content.setSelection(edit_text_content.getText()
                    .length());
        }
    }


    private void commit_comment() {
        // The draft is cleared before the request starts, so it is gone even if posting fails. The
        // typed text still stays in the editor.
        UserInfoUtils.saveUserInfo(context, "last_input_comment", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = UserInfoUtils.getUserInfo(context, "token");

                // Sends the text captured in onClick, with pid + "" turning a null id into the
                // text "null".
                ParseModel model = AnswerDataManager.commitCommentWithTouristid(content,
                        pid + "", TryStartToast.getTouristId(EditCommentNewActivity.this), token);
                Message msg = new Message();
                if (model != null && model.getCode().equals("201")) {
                    msg.what = GET_DATA;
                } else {
                    msg.what = NET_ERROR;
                }
                msg.arg1 = 0;
                hander.sendMessage(msg);
            }
        }).start();

    }
    Handler hander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ERROR:
                    publishing = false;
                    // After a failure, publishing is released and the button is re-enabled by the
                    // same non-empty rule the watcher uses.
                    btn_comment_publish.setEnabled(edit_text_content.getText().toString().trim().length() > 0);
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case GET_DATA:
                    if (msg.arg1 == 0) {
                        // The success toast wording depends on whether this screen was opened in
                        // "update" mode.
                        if (type.equals("update")) {
                            Toast.makeText(context, R.string.comment_update_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.comment_reply_success, Toast.LENGTH_SHORT).show();
                        }
                        setResult(RESULT_OK);
                        finish();

                        // finish only schedules closing, so this follow-up runs after it. It is
                        // made only for logged-in users.
                        if (TryStartToast.isLogin(context)) {
                            AnswerDataManager.doForWheat(EditCommentNewActivity.this, "Comment-submit");
                        }

                    }

                default:
                    break;
            }

        }
    };

    private void getChildrenCommentUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = UserInfoUtils.getUserInfo(context, "token");

                // The update request uses pid as is, without string conversion, and sends the same
                // content, tourist id and token as a new comment.
                ParseModel model = AnswerDataManager.getChildrenCommentDeatilUpdateWithTouristId(content,
                        pid, TryStartToast.getTouristId(EditCommentNewActivity.this), token);
                Message msg = new Message();
                if (model != null && model.getCode().equals("201")) {
                    msg.what = GET_DATA;
                } else {
                    msg.what = NET_ERROR;
                }
                msg.arg1 = 0;
                hander.sendMessage(msg);
            }
        }).start();
    }
    @Override
    public void onClick(View v) {
        if (v == btn_comment_publish) {
            // A second tap while a request is pending does nothing. The button is also disabled
            // below until a failure re-enables it.
            if (publishing) {
                return;
            }
            content = edit_text_content.getText().toString().trim();
            if (!Util.isEmpty(content)) {
                publishing = true;
                btn_comment_publish.setEnabled(false);
                // "update" routes to the edit request, and any other type posts a new comment.
                if (type.equals("update")) {
                    getChildrenCommentUpdate();
                } else {
                    commit_comment();
                }

            } else {
                Toast.makeText(context, R.string.comment_reply_should_not_be_null, Toast.LENGTH_SHORT).show();
            }
        } else if (v == rl_edit_comment_back) {
            // Leaving through the back area keeps the current text as a draft for the next
            // opening.
            saveLastCommentInfo();
            EditCommentNewActivity.this.finish();
        } else if (v == btn_comment_clear) {
            edit_text_content.setText("");
        }

    }

    private void saveLastCommentInfo() {
        UserInfoUtils.saveUserInfo(context, "last_input_comment", edit_text_content.getText().toString());
    }

    /**
     * If the focused view is an EditText and the touch is above it, the keyboard is hidden. When
     * it was actually showing (hideSoftInputFromWindow returns true), the draft is saved and the
     * screen closes 500 ms later. The event is still dispatched normally in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        View v = getCurrentFocus();
        if (isShouldHideInputSpecial(v, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveLastCommentInfo();
                            finish();
                        }
                    }, 500);
                }
            }
        }
        // The window gets the event first, and onTouchEvent handles it only when nothing in the
        // window consumed it.
        return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
    }

    /**
     * Only the touch's y is compared with the editor's top in window coordinates. With the
     * editor's top at 400, a touch at y 350 returns true and one at 450 returns false. A
     * non-EditText or null focus returns false.
     */
    public boolean isShouldHideInputSpecial(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if (event.getY() < top) {
                // 点击位置在输入框上方时隐藏
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The draft is saved before the default back handling closes the screen.
        saveLastCommentInfo();
        super.onBackPressed();
    }
}
