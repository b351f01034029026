package com.albetia.utils.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：格式化工具类<br/>
 */
public class FormatUtils {

    /**
     * 功能描述：按格式把日期转成字符串<br/>
     *
     * @param pattern 格式，如 yyyy-MM-dd
     * @param date    日期
     * @return 格式化后的字符串，date为空时返回空字符串
     */
    public static String getFormatDateString(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }
}
