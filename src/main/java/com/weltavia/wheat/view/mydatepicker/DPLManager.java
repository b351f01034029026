package com.weltavia.wheat.view.mydatepicker;

import android.content.Context;

import com.weltavia.wheat.utils.UserInfoUtils;

/**
 * 日历语言管理
 * <p>
 * Gives the weekday headers in the app's chosen language, with the same rule as the sign-in
 * title: the "language" setting "1" is English, anything else Chinese. Weeks start on Sunday,
 * as MonthView lays them out.
 */
public final class DPLManager {

    private static final String[] WEEK_CN = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] WEEK_EN = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private final Context context;

    private DPLManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DPLManager getInstance(Context context) {
        return new DPLManager(context);
    }

    /**
     * 一周的标题, Sunday first; a new array each call.
     */
    public String[] titleWeek() {
        String language = UserInfoUtils.getUserInfo(context, "language");
        return "1".equals(language) ? WEEK_EN.clone() : WEEK_CN.clone();
    }
}
