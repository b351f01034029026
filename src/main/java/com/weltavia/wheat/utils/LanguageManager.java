/*
 * Decides whether the app shows Chinese. A saved language value wins, with anything but "1"
 * meaning Chinese; otherwise the system locale's language code must be "zh".
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 应用语言
 * 保存的 language 值："1" 英文，其它非空值为中文；没有保存时按当前系统语言判断
 */
public class LanguageManager {

    /**
     * 当前是否为中文
     */
    public static boolean isZh(Context context) {
        String language = UserInfoUtils.getUserInfo(context, "language");
        if (!TextUtils.isEmpty(language)) {
            return !"1".equals(language);
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
