/*
 * Forwards each line from OkHttp's logging interceptor to the app's logger under the HttpLogger
 * tag.
 */
package com.weltavia.wheat.data;

import com.albetia.utils.tools.LoggerUtils;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp 请求日志，输出到应用日志（LoggerUtils 的级别关闭时不输出）
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {
    private static final String TAG = "HttpLogger";

    @Override
    public void log(String message) {
        LoggerUtils.i(TAG, message);
    }
}
