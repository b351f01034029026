/*
 * A modal, untitled dialog that shows one line of text over a transparent window background.
 * showProgress sets the text by type and shows the dialog only if it is hidden; hideProgress
 * dismisses it only if it is shown, so either can be called repeatedly.
 */
package com.weltavia.wheat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.weltavia.wheat.R;

/**
 * 功能描述：数据加载等待对话框<br/>
 * showProgress按类型显示提示语，hideProgress关闭
 */
public class WaitingDialog extends Dialog {
    /** 加载数据 */
    public static final int TYPE_LOADING = 0;
    /** 提交数据 */
    public static final int TYPE_SUBMITTING = 1;

    private TextView textView;

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_waiting, null);
        textView = (TextView) view.findViewById(R.id.tv_waiting_dialog_text);
        setContentView(view);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A tap outside does not close it, but the back key still can, since the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 功能描述：显示等待框<br/>
     *
     * @param type TYPE_SUBMITTING显示"正在提交"，其他值显示"加载中"
     */
    public void showProgress(int type) {
        // Any type other than TYPE_SUBMITTING, including unknown values, gets the loading text.
        textView.setText(type == TYPE_SUBMITTING ? R.string.waiting_dialog_submitting
                : R.string.waiting_dialog_loading);
        // If the dialog is already visible, only its text changes and show is not called again.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * 功能描述：关闭等待框<br/>
     */
    public void hideProgress() {
        if (isShowing()) {
            dismiss();
        }
    }
}
