/*
 * Screen for writing a new comment or editing an existing one, with a toggle between the soft
 * keyboard and an emoji panel. initView builds the layout, attaches a FaceViewFragment bound to
 * the comment field, and installs a layout listener that sizes the emoji panel to the keyboard.
 * initWid, run from initValues, reads the intent extras and restores any draft saved under
 * "last_input_comment"; it uses the views initView looks up, so initView has to have run first.
 * Send or publish copies the trimmed text into content, sets publishing and starts a worker thread
 * that reports to hander. Leaving by back, the back layout or a tap above the focused field saves
 * the draft first.
 */
package com.weltavia.wheat.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.IMSmilyCache;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.fragment.FaceViewFragment;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.wheelview.DensityUtil;
import com.tencent.open.utils.Util;

/**
 * 文件描述： 编辑评论
 */
public class EditCommentNewActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_comment_publish, btn_comment_clear;

    private RelativeLayout rl_edit_comment_back;
    private EditText edit_text_content;
    /**
     * Blocks a second submit while a request is running; set in onClick, cleared only on
     * NET_ERROR, since success finishes the screen.
     */
    private boolean publishing;

    /**
     * appendTextToInputText does nothing while this is null.
     */
    IMSmilyCache mSmileyManager;

    FaceViewFragment ff;

    @Override
    protected void initView() {
        mSmileyManager = IMSmilyCache.getInstance();
        View view = View.inflate(context, R.layout.activity_edit_new_comment, null);
        edit_text_content = (EditText) getView(view, R.id.edit_text_content);
        btn_comment_publish = (Button) getView(view, R.id.btn_comment_publish);
        btn_comment_clear = (Button) getView(view, R.id.btn_comment_clear);

        rl_edit_comment_back = (RelativeLayout) getView(view, R.id.rl_edit_comment_back);
        emotion = (ImageView) getView(view, R.id.emotion);
        // sendTv, inputLl, baseView and bottomContainer are found with the activity's
        // findViewById, which only reaches the inflated layout once it is attached here.
        containerBaseLayout.addView(view);
        emotionContainer = (View) getView(view, R.id.face);
        sendTv = (TextView) findViewById(R.id.send);
        sendTv.setOnClickListener(this);
        inputLl = findViewById(R.id.input_ll);

        moreBaseTextView.setVisibility(View.GONE);
        topBaseLayout.setVisibility(View.GONE);
        bottom = (View) getView(view, R.id.bottom);
        baseView = findViewById(R.id.ll_base_parent);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The fragment gets the comment field so picked emoji can be written into it; it is added
        // to R.id.face, the same view held in emotionContainer.
        ff = FaceViewFragment.newInstance(edit_text_content);
        ft.add(R.id.face, ff).commit();
        bottomContainer = findViewById(R.id.bottom_ll);
        // Created on the UI thread, so the delayed panel display below runs there too.
        final android.os.Handler handler = new android.os.Handler();

        emotion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the panel hides the keyboard first and shows the panel 300 ms later with
                // a bottom-to-top animation; closing hides the panel at once and reopens the
                // keyboard. The icon is swapped between two images each way.
                if (emotionContainer.getVisibility() != View.VISIBLE) {
                    emotion.setImageResource(R.mipmap.change_board);
                    closeKeybord();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emotionContainer.setVisibility(View.VISIBLE);
                            Animation ta = AnimationUtils.loadAnimation(getApplication(), R.anim.anim_botomtotop);
                            emotionContainer.startAnimation(ta);
                        }
                    }, 300);

                } else {
                    emotion.setImageResource(R.mipmap.change_em);
                    emotionContainer.setVisibility(View.GONE);
                    openKeybord();
                }
            }
        });

        //获取键盘高度
        getKeyBoardHeight();

    }

    public void openKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard twice, once directly for the comment field and once through a
        // forced toggle.
        imm.showSoftInput(edit_text_content, 2);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_text_content.getWindowToken(), 0);
    }

    @Override
    protected void initValues() {
        initWid();
    }

    @Override
    protected void initListeners() {
    }

    private String type;
    private String pid;
    private String title;
    private String user_name;
    private String updateContent;

    /**
     * The "type" extra equal to "update" selects the update request in onClick and the update
     * message in hander; any other non-null value selects a new comment.
     */
    private void initWid() {
        type = getIntent().getStringExtra("type");
        pid = getIntent().getStringExtra("pid");
        title = getIntent().getStringExtra("title");
        updateContent = getIntent().getStringExtra("updateContent");
        // The saved draft restored further down replaces this text whenever the draft is not
        // empty.
        edit_text_content.setText(updateContent);
        user_name = getIntent().getStringExtra("user_name");
        // The reply hint is set only when a non-empty user_name extra is given.
        if (user_name != null && user_name.length() != 0) {
            edit_text_content.setHint(getString(R.string.comment_reply) + " " + user_name + ":");
        }
        titleBaseTextView.setText(title);
        rl_edit_comment_back.setOnClickListener(this);
        btn_comment_publish.setOnClickListener(this);
        btn_comment_clear.setOnClickListener(this);
        // From here on toasts, the draft store and the worker threads use the application context.
        context = getApplicationContext();

        edit_text_content.requestFocus();
        edit_text_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        edit_text_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "  " trims to length 0, so publish and
                // clear are both disabled.
                int len = s.toString().trim().length();
                if (len > 0) {
                    btn_comment_publish.setEnabled(true);
                    btn_comment_clear.setEnabled(true);
                } else {
                    btn_comment_publish.setEnabled(false);
                    btn_comment_clear.setEnabled(false);
                }
            }
        });

        String lastComment = UserInfoUtils.getUserInfo(context, "last_input_comment");
        if (!TextUtils.isEmpty(lastComment)) {
            edit_text_content.setText(lastComment);
            // Puts the cursor after the restored draft.
            edit_text_content.setSelection(edit_text_content.getText().length());
        }
    }

    /**
     * Written on the UI thread in onClick just before a worker thread starts, and read by that
     * thread.
     */
    String content;

    private void commit_comment() {
        // The saved draft is cleared as soon as sending starts, before the result is known.
        UserInfoUtils.saveUserInfo(context, "last_input_comment", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // pid + "" turns a missing pid extra into the text "null".
                ParseModel mos = AnswerDataManager.commitComment(context, content, pid + "");
                Message msg = new Message();
                // Only code "201" counts as success; a null result and every other code both map
                // to NET_ERROR.
                if (mos == null) {
                    msg.what = NET_ERROR;
                } else if (mos.getCode().equals("201")) {
                    msg.what = GET_DATA;
                    msg.arg1 = 0;
                } else {
                    msg.what = NET_ERROR;
                    msg.arg1 = 0;
                }
                hander.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same result mapping as commit_comment, but sends the edited text through the update request
     * for this pid.
     */
    private void getChildrenCommentUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel mos = AnswerDataManager.getChildrenCommentDetailUpdate(context, content, pid);
                Message msg = new Message();
                if (mos == null) {
                    msg.what = NET_ERROR;
                } else if (mos.getCode().equals("201")) {
                    msg.what = GET_DATA;
                    msg.arg1 = 0;
                } else {
                    msg.what = NET_ERROR;
                    msg.arg1 = 0;
                }
                hander.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The shown code only sends NET_ERROR and GET_DATA; GET_ERROR is handled as a no-op.
     */
    final private int NET_ERROR = 0;
    final private int GET_ERROR = 1;
    final private int GET_DATA = 2;

    /**
     * Built on the thread that creates the activity, so handleMessage runs there and may show
     * toasts and finish the screen.
     */
    Handler hander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ERROR:
                    publishing = false;
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case GET_ERROR:
                    break;
                case GET_DATA:
                    // Both senders set arg1 to 0, so every GET_DATA takes this branch.
                    if (msg.arg1 == 0) {
                        if (type.equals("update")) {
                            Toast.makeText(context, R.string.comment_update_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.comment_reply_success, Toast.LENGTH_SHORT).show();
                        }
                        // The caller gets RESULT_OK; the statistics event is still sent after
                        // finish, and only for a logged-in user.
                        setResult(RESULT_OK);
                        finish();
                        //评论成功统计
                        if (TryStartToast.isLogin(context)) {
                            AnswerDataManager.doForWheat(EditCommentNewActivity.this, "Comment-submit");
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // The send text view and the publish button share one submit path.
        if (v == sendTv || v == btn_comment_publish) {
            if (publishing) {
                return;
            }
            {
                // Trimmed text that is empty is rejected with a toast and publishing stays false.
                content = edit_text_content.getText().toString().trim();
                if (!Util.isEmpty(content)) {
                    publishing = true;
                    if (type.equals("update")) {
                        getChildrenCommentUpdate();
                    } else {
                        commit_comment();
                    }
                } else {
                    Toast.makeText(context, R.string.comment_reply_should_not_be_null, Toast.LENGTH_SHORT).show();
                }
            }

        } else if (v == rl_edit_comment_back) {
            saveLastCommentInfo();
            finish();
        } else if (v == btn_comment_clear) {
            edit_text_content.setText("");
        }
    }

    private void saveLastCommentInfo() {
        UserInfoUtils.saveUserInfo(context, "last_input_comment", edit_text_content.getText().toString());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the focused view is an EditText and the touch lands above it, the keyboard is
        // hidden; only if that call reports the keyboard was shown does the screen save the draft
        // and close 500 ms later. The touch is still dispatched normally afterwards.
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
                    }, 500); //延迟500ms关闭Activity
                }
            }
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only for an EditText when the touch y is above the field's top in window
     * coordinates; for example, a field whose top is at 800 px and a touch at y 500 give true,
     * while a touch at y 900 gives false.
     */
    public boolean isShouldHideInputSpecial(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() < top) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Saves the draft and hides the emoji panel before the default back handling closes the
        // screen.
        saveLastCommentInfo();
        emotionContainer.setVisibility(View.GONE);
        super.onBackPressed();
    }

    View emotionContainer;
    View bottom, bottomContainer, inputLl;
    ImageView emotion;
    TextView sendTv;
    View baseView;
    int softHeigh;
    /**
     * On every global layout, Size is baseView's height minus the visible frame's height, minus 10
     * dp. For example, with baseView 1920 px, a visible frame from 0 to 1100 and 10 dp equal to 30
     * px, Size is 1920 − 1100 − 30 = 790. That exceeds a third of a 1920 px decor view (640), so
     * the panel height becomes 790. With the keyboard closed, Size is small and is ignored.
     */
    private void getKeyBoardHeight() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取当前窗口实际的可见区域
                int screenHeight = baseView.getHeight();
                //获取屏幕的高度
                int Size = screenHeight - r.bottom + r.top-DensityUtil.dip2px(EditCommentNewActivity.this,10);
                Log.i("jdoe", "Size: " + Size);
                if (Size != 0 && Size != emotionContainer.getHeight() && Size > getWindow().getDecorView().getHeight() / 3) {
                    // Writes the height straight into the panel's existing layout params.
                    emotionContainer.getLayoutParams().height = Size;
                }
            }
        });
    }



    /**
     * Sends a single key-down delete to the field, so the field handles it as one backspace at the
     * cursor.
     */
    public void deleteSmily() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        edit_text_content.dispatchKeyEvent(event);
    }

    /**
     * Replaces the current selection with text and rebuilds the whole content as smiley spans. It
     * runs only while the current length plus the inserted length stays under 2000. For example,
     * "abcd" with the cursor at 2 and "[x]" inserted becomes "ab[x]cd", with the cursor at 5.
     */
    public void appendTextToInputText(String text) {
        if (edit_text_content != null && mSmileyManager != null && !TextUtils.isEmpty(text)) {
            String inputText = edit_text_content.getText().toString();
            if (inputText.length() + text.length() < 2000) {
                int before = edit_text_content.getSelectionStart();
                int end = edit_text_content.getSelectionEnd();
                int length = text.length();
                String content = inputText.substring(0, before) + text + inputText.substring(end);
                CharSequence span = mSmileyManager.getSmilySpan(this, content, (int) getResources().getDimension(R.dimen.smily_column_width));
                if (span != null) {
                    edit_text_content.setText(span);
                } else {
                    edit_text_content.setText(content);
                }
                // Span conversion may change the text length, so the cursor is clamped to the end.
                if (before + length <= edit_text_content.getText().length()) {
                    edit_text_content.setSelection(before + length);
                } else {
                    edit_text_content.setSelection(edit_text_content.getText().length());
                }
            }
        }
    }
}
