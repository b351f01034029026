/*
 * Reports the screen size in pixels from the window manager's default display. Both getters share
 * one lookup, which falls back to the resources' DisplayMetrics when the service or display is
 * unavailable.
 */
package com.albetia.utils.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 功能描述：屏幕尺寸工具类<br/>
 */
public class ScreenUtils {

    /**
     * 功能描述：获取屏幕宽度（px）<br/>
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 功能描述：获取屏幕高度（px）<br/>
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            // getMetrics fills outMetrics in place, while the fallback replaces the reference with
            // the metrics object held by the resources.
            wm.getDefaultDisplay().getMetrics(outMetrics);
        } else {
            outMetrics = context.getResources().getDisplayMetrics();
        }
        return outMetrics;
    }
}
