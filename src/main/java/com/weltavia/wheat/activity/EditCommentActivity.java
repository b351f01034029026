/*
 * Lets the user write a comment for the item whose id arrives as the pid extra and posts it on a
 * background thread through AnswerDataManager.commitComment. There are two publish controls, one
 * in the bottom bar and one added to the header, and both lead to the same check in onClick. The
 * posting flag keeps a second post from starting while one is in flight. hander turns the result
 * into a toast, and on success it sets RESULT_OK and closes.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.tencent.open.utils.Util;

public class EditCommentActivity extends SwipeBackActivity implements View.OnClickListener {

  private TextView tv_commit_comment1;
  private EditText edit_text_content;
  private LinearLayout bootom_ll_comment;
  private View line3;
  private TextView tv_clear_comment;
  private TextView tv_commit_comment;
  private String pid;
  private String title;
  String content;
  /**
   * True from the moment a post starts until a network error comes back; a success finishes the
   * activity, so the flag is never cleared on that path.
   */
  private boolean posting;
  private final int NET_ERROR = 0x00;// 网络错误
  private final int GET_ERROR = 0x01;// 获取数据出错
  private final int GET_DATA = 0x02;// 获取数据

  Handler hander = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case NET_ERROR:
          posting = false;
          Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
          break;
        case GET_DATA:
          // commit_comment always sets arg1 to 0, so every GET_DATA message shows the success
          // toast, returns RESULT_OK to the caller and finishes.
          if (msg.arg1 == 0) {
            Toast.makeText(context, R.string.comment_reply_success, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
          }
          break;
      }
    }
  };

  @Override
  protected void initView() {
    super.initView();
    View view = View.inflate(context, R.layout.activity_edit_comment, null);

    tv_clear_comment = (TextView) getView(view, R.id.tv_clear_comment);
    tv_commit_comment = (TextView) getView(view, R.id.tv_commit_comment);
    edit_text_content = (EditText) getView(view, R.id.edit_text_content);
    bootom_ll_comment = (LinearLayout) getView(view, R.id.bootom_ll_comment);
    line3 = (View) getView(view, R.id.line3);

    containerBaseLayout.addView(view);

    tv_commit_comment1 = new TextView(context);
    tv_commit_comment1.setText(R.string.comment_public);
    tv_commit_comment1.setTextColor(getResources().getColor(R.color.default_green_title));
    tv_commit_comment1.setPadding(0, 0, DensityUtils.dip2px(context, 10f), 0);
    tv_commit_comment1.setTextSize(18f);
    tv_commit_comment1.setVisibility(View.VISIBLE);
    tv_commit_comment1.setOnClickListener(this);
    // 添加到moreBaseLayout容器内
    moreBaseLayout.addView(tv_commit_comment1, 1);
    moreBaseTextView.setVisibility(View.GONE);
  }

  @Override
  protected void initValues() {
    initWid();
    onFirstLoadSuccess();
  }

  @Override
  protected void initListeners() {}

  /**
   * 初始化控件
   */
  private void initWid() {
    pid = getIntent().getStringExtra("pid");

    title = getIntent().getStringExtra("title");
    titleBaseTextView.setText(title);

    tv_commit_comment.setOnClickListener(this);
    tv_clear_comment.setOnClickListener(this);
    // Context is swapped for the application context, which the later toasts and the data call
    // use.
    context = getApplicationContext();

    edit_text_content.requestFocus();
    bootom_ll_comment.setVisibility(View.VISIBLE);
    line3.setVisibility(View.VISIBLE);

    // The bottom bar with its clear and publish buttons, and the line above it, are visible only
    // while the text field has focus.
    edit_text_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          bootom_ll_comment.setVisibility(View.VISIBLE);
          line3.setVisibility(View.VISIBLE);
        } else {
          bootom_ll_comment.setVisibility(View.GONE);
          line3.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * 提交发表评论
   */
  private void commit_comment() {
    new Thread(new Runnable() {

      @Override
      public void run() {
        ParseModel model = AnswerDataManager.commitComment(context, content, pid + "");
        Message msg = new Message();
        if (model != null) {
          // Only code 201 counts as success; any other code or a null model is reported as a
          // network error, which also clears posting.
          if (model.getCode().equals("201")) {
            msg.what = GET_DATA;
          } else {
            msg.what = NET_ERROR;
          }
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
    if (v == tv_commit_comment || v == tv_commit_comment1) {
      if (posting) {
        return;
      }
      // Content is trimmed before the empty check, so a comment of only spaces is rejected with a
      // toast and nothing is posted.
      content = edit_text_content.getText().toString().trim();
      if (!Util.isEmpty(content)) {
        posting = true;
        commit_comment();// 调用提交评论数据
      } else {
        Toast.makeText(context, R.string.comment_reply_should_not_be_null, Toast.LENGTH_SHORT)
            .show();
      }
    } else if (v == tv_clear_comment) {
      edit_text_content.setText("");
    }
  }
}
