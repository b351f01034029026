/*
 * Holds one OkHttpClient built with default settings, created at class load and returned by every
 * get call.
 */
package com.weltavia.wheat.utils;

import okhttp3.OkHttpClient;

/**
 * 提供统一的默认OKHttpClient，统一线程池，减少资源开销
 */
public class DefaultOkHttpClient {
    private static final OkHttpClient INSTANCE = new OkHttpClient.Builder()
            .build();

    public static OkHttpClient get(){
        return INSTANCE;
    }
}
