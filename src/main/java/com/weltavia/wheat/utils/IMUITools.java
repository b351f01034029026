/*
 * Gives the chat input screen one static conversion from dp to pixels, handing the work to
 * DensityUtils.
 */
package com.weltavia.wheat.utils;

import android.content.Context;

import com.albetia.utils.tools.DensityUtils;

/**
 * 聊天输入界面用到的尺寸工具
 */
public class IMUITools {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, int dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }
}
