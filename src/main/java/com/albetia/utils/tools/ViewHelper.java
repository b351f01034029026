package com.albetia.utils.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * View帮助类
 */
public class ViewHelper {
    /**
     * getView
     *
     * @param parent 父类
     * @param id     view的id
     * @return view
     */
    public static <T> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * getView
     *
     * @param parent 父类
     * @param id     view的id
     * @return view
     */
    public static <T> T getView(Activity parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * 启动Activity并使用切换动画
     * @param context Activity
     * @param intent Intent
     */
    public static void startActivity(Activity context, Intent intent) {
        context.startActivity(intent);
        int inLeft = SystemUtils.getResourceID(context, "base_window_in_left","anim");
        int outRight = SystemUtils.getResourceID(context, "base_window_out_right","anim");
        context.overridePendingTransition(inLeft, outRight);
    }

    /**
     * 子类finish时需要使用此方法
     * @param context Activity
     */
    public static void finishActivity(Activity context) {
        context.finish();
        int inRight = SystemUtils.getResourceID(context, "base_window_in_right", "anim");
        int outRight = SystemUtils.getResourceID(context, "base_window_out_right", "anim");
        context.overridePendingTransition(inRight, outRight);
    }

}
