/*
 * Shows confirmation dialogs. Three custom variants inflate a layout into a Dialog with the
 * albetia_dialog style and set its width to the screen width minus 30 dp. Each shows the message
 * and wires a sure and a cancel TextView to optional listeners, which receive the dialog and the
 * tapped view. When force is false, the cancel button and its divider are hidden. The variants
 * differ in layout and in whether a tap dismisses before the listener, after it, or not at all.
 * The permission dialog uses a plain AlertDialog instead.
 */
package com.weltavia.wheat.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.ViewHelper;
import com.weltavia.wheat.R;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.imp.PermissionsClickListener;

public class DialogUtils {


    /**
     * @param context
     * @param message
     * @param sureListener
     * @param cancleListener
     */
    public static void showOptionDialog(Context context, String message, OnOptionDialogClickListener sureListener, OnOptionDialogClickListener cancleListener, boolean force) {
        //构造器
        final Dialog dialog = new Dialog(context, R.style.albetia_dialog);
        final View view = View.inflate(context, R.layout.dialog_capture_tip, null);
        TextView tv_msg = (TextView) ViewHelper.getView(view, R.id.tv_dialog_msg);
        final TextView tv_cancle = (TextView) ViewHelper.getView(view, R.id.tv_dialog_cancel);
        final TextView tv_sure = (TextView) ViewHelper.getView(view, R.id.tv_dialog_sure);


        dialog.setContentView(view);
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // For example, if dip2px gives 90 px on a 1080 px wide screen, the dialog is 990 px wide,
        // leaving equal margins on both sides.
        params.width = ScreenUtils.getScreenWidth(context)
                - DensityUtils.dip2px(context, 30);
        dialog.getWindow().setAttributes(params);

        tv_msg.setText(message);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the listener runs, so the listener gets a dialog that
                // is already closing. With a null listener, a tap only closes the dialog.
                dialog.dismiss();
                if (cancleListener != null) {
                    cancleListener.onClick(dialog, tv_cancle);
                }

            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(dialog, tv_sure);
                }

            }
        });
        View v = ViewHelper.getView(view, R.id.view);
        // With force false, only the sure button is left on screen.
        if (!force) {
            v.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
        }
        dialog.show();
    }
    /**
     * @param context
     * @param message
     * @param sureListener
     * @param cancleListener
     */
    public static void showOptionDialogNoContent(Context context, String message, OnOptionDialogClickListener sureListener, OnOptionDialogClickListener cancleListener, boolean force) {
        //构造器
        final Dialog dialog = new Dialog(context, R.style.albetia_dialog);
        // This variant uses the title-only layout, so the message goes into tv_hint rather than
        // tv_dialog_msg.
        final View view = View.inflate(context, R.layout.dialog_capture_tip_only_title, null);
        TextView tv_msg = (TextView) ViewHelper.getView(view, R.id.tv_hint);
        final TextView tv_cancle = (TextView) ViewHelper.getView(view, R.id.tv_dialog_cancel);
        final TextView tv_sure = (TextView) ViewHelper.getView(view, R.id.tv_dialog_sure);


        dialog.setContentView(view);
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = ScreenUtils.getScreenWidth(context)
                - DensityUtils.dip2px(context, 30);
        dialog.getWindow().setAttributes(params);

        tv_msg.setText(message);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the listener runs first and the dialog is dismissed afterward, so the
                // listener still sees it showing.
                if (cancleListener != null) {
                    cancleListener.onClick(dialog, tv_cancle);
                }
                dialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sureListener != null) {
                    sureListener.onClick(dialog, tv_sure);
                }
                dialog.dismiss();
            }
        });
        View v = ViewHelper.getView(view, R.id.view);
        if (!force) {
            v.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
            // When it is the only button, the sure button takes the shape_tv_dialog_left_right
            // background in place of its layout default.
            tv_sure.setBackgroundResource(R.drawable.shape_tv_dialog_left_right);
        }
        dialog.show();
    }

    /**
     * 提示对话框
     *
     * @param context
     * @param message
     * @param sureListener
     * @param cancleListener
     */
    public static void showOptionDialog(Context context, String message, OnOptionDialogClickListener sureListener, OnOptionDialogClickListener cancleListener, boolean force, boolean isShow, String left, String right, int c_l, int c_r) {
        //构造器
        int textSize = 16;
        // In this variant neither button dismisses the dialog; a listener must do that through the
        // Dialog it is passed.
        final Dialog dialog = new Dialog(context, R.style.albetia_dialog);
        final View view = View.inflate(context, R.layout.dialog_capture_tip, null);
        TextView tv_msg = (TextView) ViewHelper.getView(view, R.id.tv_dialog_msg);
        final TextView tv_cancle = (TextView) ViewHelper.getView(view, R.id.tv_dialog_cancel);
        final TextView tv_sure = (TextView) ViewHelper.getView(view, R.id.tv_dialog_sure);

        final TextView tv_hint = (TextView) ViewHelper.getView(view, R.id.tv_hint);


        dialog.setContentView(view);
        // isShow false hides tv_hint. The message itself is always shown in tv_dialog_msg at 16
        // sp, since setTextSize with a single float uses sp units.
        if (!isShow) {
            tv_hint.setVisibility(View.GONE);
        }
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = ScreenUtils.getScreenWidth(context)
                - DensityUtils.dip2px(context, 30);
        dialog.getWindow().setAttributes(params);

        tv_msg.setText(message);
        tv_msg.setTextSize(textSize);
        // c_l and c_r are colour resource ids resolved through getColor. They apply to the left
        // (cancel) and right (sure) buttons, which also get the left and right labels.
        tv_sure.setTextColor(context.getResources().getColor(c_r));
        tv_sure.setText(right);
        tv_cancle.setTextColor(context.getResources().getColor(c_l));
        tv_cancle.setText(left);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancleListener != null) {
                    cancleListener.onClick(dialog, tv_cancle);
                }
            }
        });


        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sureListener != null) {
                    sureListener.onClick(dialog, tv_sure);
                }
            }
        });
        View v = ViewHelper.getView(view, R.id.view);
        if (!force) {
            v.setVisibility(View.GONE);
            tv_cancle.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * The dialog is not cancelable, so back presses and outside touches do not close it; only its
     * two buttons do, and AlertDialog dismisses it after each click. Both listeners are called
     * without null checks and must be non-null.
     */
    public static void showPerssionsDialog(Context context, String title, String message ,final  PermissionsClickListener positiveClick,final PermissionsClickListener negativeClick  ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.string_permisstion_install), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                positiveClick.onClick();
            }
        });
        builder.setNegativeButton(context.getString(R.string.string_permisstion_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                negativeClick.onClick();
            }
        });
        builder.create().show();
    }
}
