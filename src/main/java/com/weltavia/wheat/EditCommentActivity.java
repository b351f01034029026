/*
 * Lets the user type a comment for the item whose id arrives as the "pid" extra, then posts it on
 * a background thread. initView inflates the editor and adds a second publish label to the header.
 * initWid reads the extras and ties the bottom bar's visibility to the editor's focus. Both
 * publish controls go through onClick, which trims the text and calls commit_comment. Its worker
 * thread posts to hander, which reports the outcome and, on success, returns RESULT_OK to the
 * caller.
 */
package com.weltavia.wheat;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.tencent.open.utils.Util;

/**
 * 留言
 */
public class EditCommentActivity extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * Values for Message.what. Only NET_ERROR and GET_DATA are posted by commit_comment.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int GET_DATA = 2;
    private String pid;
    private EditText edit_text_content;
    /**
     * Trimmed text captured in onClick just before the worker thread starts. The thread sends this
     * field, not the live editor text.
     */
    String content;
    private String title;

    private TextView tv_commit_comment;
    private TextView tv_commit_comment1;
    private TextView tv_clear_comment;
    private LinearLayout bootom_ll_comment;

    private View line3;
    /**
     * Set before the request starts and cleared only on NET_ERROR, so taps while a request is in
     * flight are ignored. After a success the activity finishes instead of clearing it.
     */
    private boolean committing = false;

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_edit_comment, null);
        tv_clear_comment = getView(view, R.id.tv_clear_comment);
        tv_commit_comment = getView(view, R.id.tv_commit_comment);
        edit_text_content = getView(view, R.id.edit_text_content);
        bootom_ll_comment = getView(view, R.id.bootom_ll_comment);
        line3 = getView(view, R.id.line3);
        containerBaseLayout.addView(view);

        // A header publish label built in code is inserted at index 1 of moreBaseLayout, and the
        // default header text view is hidden. onClick treats it like the bottom publish button.
        tv_commit_comment1 = new TextView(context);
        tv_commit_comment1.setText(R.string.comment_public);
        tv_commit_comment1.setTextColor(getResources().getColor(R.color.default_green_title));
        tv_commit_comment1.setPadding(0, 0, DensityUtils.dip2px(context, 10), 0);
        tv_commit_comment1.setTextSize(18);
        tv_commit_comment1.setVisibility(View.VISIBLE);
        tv_commit_comment1.setOnClickListener(this);
        moreBaseLayout.addView(tv_commit_comment1, 1);
        moreBaseTextView.setVisibility(View.GONE);
    }

    @Override
    protected void initValues() {
        initWid();
        onFirstLoadSuccess();
    }

    @Override
    protected void initListeners() {

    }

    private void initWid() {
        pid = getIntent().getStringExtra("pid");
        title = getIntent().getStringExtra("title");
        titleBaseTextView.setText(title);
        tv_commit_comment.setOnClickListener(this);
        tv_clear_comment.setOnClickListener(this);
        // From here on, context is the application context, and the later toasts use it.
        context = getApplicationContext();
        edit_text_content.requestFocus();
        bootom_ll_comment.setVisibility(View.VISIBLE);
        line3.setVisibility(View.VISIBLE);
        // The bottom bar and its divider are shown only while the editor has focus and are hidden
        // when it loses focus.
        edit_text_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (true == hasFocus) {
                    bootom_ll_comment.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                } else {
                    bootom_ll_comment.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                }
            }
        });

    }


    private void commit_comment() {
        if (committing) {
            return;
        }
        committing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = UserInfoUtils.getUserInfo(context, "token");

                // pid + "" turns a null extra into the text "null" rather than failing. The
                // tourist id and the saved token go along with the comment.
                ParseModel model = AnswerDataManager.commitCommentWithTouristid(content,
                        pid + "", TryStartToast.getTouristId(EditCommentActivity.this), token);
                Message msg = new Message();
                // Only a non-null model with code "201" counts as success. Every other outcome is
                // reported as a network error.
                if (model != null && model.getCode().equals("201")) {
                    msg.what = GET_DATA;
                } else {
                    msg.what = NET_ERROR;
                }
                // arg1 must be 0 for the GET_DATA branch in hander to act.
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
                    committing = false;
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case GET_DATA:
                    // On success the result is RESULT_OK and the screen closes. The caller can use
                    // that result to refresh its list.
                    if(msg.arg1 == 0){
                        Toast.makeText(context,R.string.comment_reply_success,Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        // Text that is empty after trimming never reaches the server and only shows a toast.
        if (v == tv_commit_comment || v == tv_commit_comment1) {
            content = edit_text_content.getText().toString().trim();
            if (!Util.isEmpty(content)) {
                commit_comment();
            } else {
                Toast.makeText(context, R.string.comment_reply_should_not_be_null, Toast.LENGTH_SHORT).show();
            }
        } else if (v == tv_clear_comment) {
            edit_text_content.setText("");
        }

    }
}
