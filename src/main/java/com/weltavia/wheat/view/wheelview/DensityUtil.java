package com.weltavia.wheat.view.wheelview;

import android.content.Context;

/**
 * dp / px / sp 换算工具
 * <p>
 * The same conversions as com.albetia.utils.tools.DensityUtils (dip2px), plus the px2dip and
 * px2sp that the quiz, notebook and lyric views use. Results are rounded to the nearest pixel.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp 转 px, e.g. 16 dp at density 2.0 gives 32 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp, e.g. 32 px at density 2.0 gives 16 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px 转 sp, using the font scale the user chose.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
