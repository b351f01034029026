/*
 * Base activity without a title bar that records the screen size once and offers a lazily created
 * waiting dialog, toasts and a click-interval check. initViewFromXML calls initView, initListener
 * and initData in that order, each in its own try. A failure in one step shows a toast, and the
 * later steps still run. The waiting dialog is hidden in onDestroy.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.weltavia.wheat.R;
import com.weltavia.wheat.imp.ViewInit;
import com.weltavia.wheat.view.WaitingDialog;

/**
 * 基础activity
 * 
 */
public abstract class  BasicActivity extends Activity implements ViewInit {

    /** 数据加载等待对话框 */
    private WaitingDialog waitingDialog;
    /** 屏幕宽度 */
    public static int deviceWidth = 0;
    public static int deviceHeight;
    public static String shareString = "";
    /** 上次点击的时间，为0表示尚未点击 */
    public long ontclicksTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so subclasses set their layout
        // after calling this onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The size lives in static fields, so only the first activity created measures it and
        // later ones reuse those values.
        if (deviceWidth == 0) {
            deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
            deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
    }

    /**
     * 基础的获得控件各种信息以及增加一些监听响应
     */
    public void initViewFromXML() {
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getString(R.string.basic_init_view_error));
        }
        try {
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getString(R.string.basic_init_listener_error));
        }
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getString(R.string.basic_init_data_error));
        }

    }


    public void showProgress(int type) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }
        waitingDialog.showProgress(type);
    }

    public void hideProgress() {
        if (waitingDialog != null) {
            waitingDialog.hideProgress();
        }
    }

    /**
     * Returns true when called again within time milliseconds of the last accepted click, and the
     * first call only records the time. With time 500, a click at 1000 ms is accepted. One at 1300
     * returns true and keeps 1000 as the mark. One at 1600 returns false and moves the mark to
     * 1600.
     */
    public Boolean clickInterval(int time) {
        if (ontclicksTime == 0) {
            ontclicksTime = System.currentTimeMillis();
            return false;
        }
        if (System.currentTimeMillis() - ontclicksTime <= time) {
            return true;
        } else {
            ontclicksTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * 显示toast
     */
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示toast
     */
    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the waiting dialog while the activity is still alive, before the base class
        // tears it down.
        hideProgress();
        super.onDestroy();
    }


}
