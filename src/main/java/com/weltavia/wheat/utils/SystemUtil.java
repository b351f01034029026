/*
 * Gives an edit text focus and asks the input method to show the keyboard 300 ms later.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 系统相关工具
 */
public class SystemUtil {

    /**
     * 让输入框获取焦点并弹出软键盘
     * 界面刚创建时窗口还没有焦点，所以延时弹出
     *
     * @param context  上下文
     * @param editText 输入框
     */
    public static void showSystemKeyBoard(Context context, final EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focusability is forced on so requestFocus can succeed even for a view that was set up as
        // not focusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Posting through the view runs the request on the UI thread after the delay.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imm != null) {
                    // SHOW_IMPLICIT marks the request as not made explicitly by the user.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }
}
