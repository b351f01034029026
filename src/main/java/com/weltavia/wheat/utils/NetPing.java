/*
 * Checks whether an address answers an HTTP HEAD request within a three-second connect limit and a
 * three-second read limit. The check blocks the calling thread.
 */
package com.weltavia.wheat.utils;

import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检测网址是否能访问（需在子线程调用）
 */
public class NetPing {
    private static final String TAG = "NetPing";
    private static final int TIMEOUT = 3000;

    /**
     * 检测网址是否能访问
     *
     * @param url 网址
     * @return 能在超时时间内连上并得到正常返回（2xx、3xx）时为true
     */
    public static boolean checkURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Redirects are not followed, so a 3xx response is judged by itself and counts as
            // reachable.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            // Any code from 200 through 399 counts; a 404 or a 500 gives false.
            return code >= 200 && code < 400;
        } catch (Exception e) {
            Log.i(TAG, "checkURL failed: " + url + ", " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on both success and failure.
                connection.disconnect();
            }
        }
    }
}
