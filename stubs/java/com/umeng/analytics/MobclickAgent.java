// Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent. Nothing is sent: sessions and
// pages are tracked in memory and, in debug mode, logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static boolean debugMode;
    private static String currentContext;
    private static String currentPage;
    private static long pageStart;
    private static String profileId;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The real SDK fetches online parameters here; there are none to fetch.
     */
    public static void updateOnlineConfig(Context context) {
        log("updateOnlineConfig");
    }

    public static synchronized void onResume(Context context) {
        currentContext = context == null ? null : context.getClass().getSimpleName();
        log("onResume " + currentContext);
    }

    public static synchronized void onPause(Context context) {
        log("onPause " + (context == null ? null : context.getClass().getSimpleName()));
        currentContext = null;
    }

    public static synchronized void onPageStart(String page) {
        currentPage = page;
        pageStart = System.currentTimeMillis();
        log("onPageStart " + page);
    }

    public static synchronized void onPageEnd(String page) {
        // The duration is only logged, and it stays 0 unless the page matches the last
        // onPageStart; Umeng records page durations for upload.
        long duration = page != null && page.equals(currentPage) ? System.currentTimeMillis() - pageStart : 0;
        log("onPageEnd " + page + " " + duration + "ms");
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static synchronized void onProfileSignIn(String id) {
        profileId = id;
        log("onProfileSignIn " + id);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
