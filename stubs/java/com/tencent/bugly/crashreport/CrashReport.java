// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (crash reporting SDK).
// Nothing is uploaded: the settings and the user data are kept in memory and logged, and
// InnerAPI.context is set to the application context as the real SDK does on init.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;
    private static final Map<String, String> userData = new HashMap<String, String>();

    /**
     * Settings handed to initCrashReport.
     */
    public static class UserStrategy {
        private final Context context;
        private String appPackageName;
        private long appReportDelay;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppReportDelay(long appReportDelay) {
            this.appReportDelay = appReportDelay;
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        public long getAppReportDelay() {
            return appReportDelay;
        }
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug,
                                                    UserStrategy userStrategy) {
        Context app = context.getApplicationContext();
        InnerAPI.context = app != null ? app : context;
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        CrashReport.strategy = userStrategy;
        if (isDebug) {
            Log.d(TAG, "init appId=" + appId + " package="
                    + (userStrategy != null ? userStrategy.getAppPackageName() : null)
                    + " delay=" + (userStrategy != null ? userStrategy.getAppReportDelay() : 0));
        }
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        if (key == null) {
            return;
        }
        // A repeated key just overwrites, and any key or value is kept as given, unlike Bugly,
        // which limits the number of pairs, the key length and the characters a key may use.
        userData.put(key, value);
        if (debug) {
            Log.d(TAG, "userData " + key + "=" + value);
        }
    }
}
