/*
 * Builds an indeterminate spinner progress dialog with a message and returns it without showing
 * it.
 */
package com.weltavia.wheat.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 界面相关工具
 */
public class UiUtils {

    /**
     * 创建一个带提示文字的进度框（不显示，由调用方 show）
     *
     * @param context 上下文（Activity）
     * @param message 提示文字
     * @return 进度框
     */
    public static Dialog createProgressDialog(Context context, String message) {
        // The context should be an activity, since showing the dialog needs a window token.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        return dialog;
    }
}
