/*
 * Builds a device description from the manufacturer, model and Android release and caches it in a
 * static field. initial clears the cache and builds it again.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息：在 Application 中初始化，请求头 X-Device 和录音评论的 divice 参数使用
 */
public class PhoneUtils {

    private static String phoneVision;

    /**
     * 启动时读取设备信息
     */
    public static void initial(Context context) {
        phoneVision = null;
        getPhoneVision();
    }

    /**
     * 设备描述，如 "Xiaomi MI 6 Android 8.0.0"，只含可打印的 ASCII 字符（可用作请求头）
     */
    public static String getPhoneVision() {
        if (phoneVision == null) {
            String text = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Characters outside printable ASCII, 0x20 to 0x7e, become underscores, so a model
                // name with a non-ASCII letter still fits in a header.
                sb.append(c >= 0x20 && c < 0x7f ? c : '_');
            }
            // trim drops leading and trailing spaces, such as one left by an empty part.
            phoneVision = sb.toString().trim();
        }
        return phoneVision;
    }
}
