/*
 * Shows toasts and one shared progress dialog on the main thread; each public entry point re-posts
 * itself through a lazily created main-looper Handler when called from another thread. The single
 * static Toast is cancelled before a new one is shown, so rapid messages replace each other. The
 * dialog, its text view and the Context it was built for are kept together: showProgressDialog
 * rebuilds them when the context changes, and dismissProgressDialog clears all three.
 */
package com.albetia.utils.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 功能描述：提示工具类（土司和进度框）<br/>
 * 进度框全局只有一个，showProgressDialog 与 dismissProgressDialog 成对使用
 */
public class TipUtils {
    private static final String tag = TipUtils.class.getName();

    /**
     * Last toast shown, kept so the next call can cancel it.
     */
    private static Toast toast;
    private static Dialog progressDialog;
    private static TextView contentTextView;
    /**
     * Context the current progressDialog was created with; it is compared by reference to decide
     * whether the dialog can be reused.
     */
    private static Context dialogContext;
    private static Handler mainHandler;

    /**
     * 功能描述：显示土司<br/>
     *
     * @param context 上下文
     * @param msg     提示内容
     */
    public static void showToast(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // 子线程中调用时切换到主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The reposted call runs the same checks again on the main thread and then reaches the
            // display code.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg);
                }
            });
            return;
        }
        // Builds the static toast from the application context when one is available, rather than
        // from an Activity.
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 功能描述：显示土司<br/>
     *
     * @param context 上下文
     * @param resID   字符串资源ID
     */
    public static void showToast(Context context, int resID) {
        // Non-positive IDs are ignored.
        if (context == null || resID <= 0) {
            return;
        }
        showToast(context, context.getString(resID));
    }

    /**
     * 功能描述：显示带提示语的进度框<br/>
     * <p>
     * 注意事项：resID不大于0时显示默认的加载提示<br/>
     *
     * @param context 上下文（需要是Activity）
     * @param resID   字符串资源ID
     */
    public static void showProgressDialog(final Context context, final int resID) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(context, resID);
                }
            });
            return;
        }
        // A finishing Activity cannot host a new dialog window, so the call is dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // 换了界面时重新创建进度框
        if (progressDialog == null || dialogContext != context) {
            // Dismissing first also clears the old state; createProgressDialog then records the
            // new context.
            dismissProgressDialog();
            createProgressDialog(context);
        }
        int textID = resID;
        if (textID <= 0) {
            // Falls back to a string named loadding. If that is also missing, textID stays 0 and
            // the text is empty.
            textID = SystemUtils.getResourceID(context, "loadding", "string");
        }
        String text = textID > 0 ? context.getString(textID) : "";
        // The custom layout's TextView takes the text; the system ProgressDialog fallback uses
        // setMessage instead.
        if (contentTextView != null) {
            contentTextView.setText(text);
        } else if (progressDialog instanceof ProgressDialog) {
            ((ProgressDialog) progressDialog).setMessage(text);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            // 界面已经销毁时无法显示
            Log.i(tag, "show progress dialog failed===" + e.getMessage());
        }
    }

    /**
     * 功能描述：关闭进度框<br/>
     */
    public static void dismissProgressDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            return;
        }
        // Dismiss failures are logged rather than thrown, because the window may already be gone.
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.i(tag, "dismiss progress dialog failed===" + e.getMessage());
            }
        }
        // State is cleared even when dismiss failed, so the next show builds a fresh dialog.
        progressDialog = null;
        contentTextView = null;
        dialogContext = null;
    }

    /**
     * 创建进度框：优先使用库里的自定义样式和布局，找不到资源时使用系统进度框
     */
    private static void createProgressDialog(Context context) {
        dialogContext = context;
        // Each resource is looked up by name. The custom Dialog is used only when both the layout
        // and its text view ID exist; the style is optional.
        int theme = SystemUtils.getResourceID(context, "albetia_dialog", "style");
        int layoutID = SystemUtils.getResourceID(context, "dialog_albetia_custom", "layout");
        int contentID = SystemUtils.getResourceID(context, "tv_dialog_content", "id");
        if (layoutID > 0 && contentID > 0) {
            progressDialog = theme > 0 ? new Dialog(context, theme) : new Dialog(context);
            View view = View.inflate(context, layoutID, null);
            contentTextView = (TextView) view.findViewById(contentID);
            progressDialog.setContentView(view);
        } else {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            progressDialog = dialog;
            contentTextView = null;
        }
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Synchronized because worker threads call it to post work, and two of them must not each
     * create a handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
