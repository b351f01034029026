/*
 * Wraps the Universal-Image-Loader singleton with two prebuilt display option sets. One shows the
 * default header while loading, for empty addresses and on failure; the other only caches. The
 * most recently constructed instance is the shared one that getinstance returns, and getinstance
 * also creates one lazily. displayImage initialises the library with default settings if that has
 * not happened yet, and toUri turns local paths and the text "null" into forms the library
 * accepts.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weltavia.wheat.R;

/**
 * 图片加载工具（基于 Universal-Image-Loader）
 * Application 中 new 一次，之后通过 getinstance 获取
 */
public class ImageLoaderUtils {

    /**
     * 普通图片
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * 头像，加载中、地址为空和加载失败时显示默认头像
     */
    public static final int TYPE_HEADER = 1;

    /**
     * Shared across the app; written under the class lock by both the constructor and getinstance.
     */
    private static ImageLoaderUtils instance;
    private Context context;
    private DisplayImageOptions headerOptions;
    private DisplayImageOptions normalOptions;

    public ImageLoaderUtils(Context context) {
        // Prefers the application context and falls back to the given one only when that is null,
        // so the long-lived instance avoids holding an activity where it can.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        headerOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_header)
                .showImageForEmptyUri(R.mipmap.default_header)
                .showImageOnFail(R.mipmap.default_header)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        normalOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Every construction replaces the shared instance, so a later direct new changes what
        // getinstance returns.
        synchronized (ImageLoaderUtils.class) {
            instance = this;
        }
    }

    public static ImageLoaderUtils getinstance(Context context) {
        synchronized (ImageLoaderUtils.class) {
            if (instance == null) {
                instance = new ImageLoaderUtils(context);
            }
        }
        return instance;
    }

    /**
     * 加载图片
     *
     * @param imageView 显示图片的控件
     * @param url       图片地址（网络地址或本地路径）
     * @param listener  加载回调，可为null
     * @param type      图片类型：TYPE_HEADER 头像，其它为普通图片
     */
    public void getImage(ImageView imageView, String url, ImageLoadingListener listener, int type) {
        displayImage(imageView, url, type == TYPE_HEADER ? headerOptions : normalOptions, listener);
    }

    /**
     * 按指定选项加载图片
     */
    void displayImage(ImageView imageView, String url, DisplayImageOptions options, ImageLoadingListener listener) {
        if (imageView == null) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Application 中初始化之前就加载时，先用默认配置初始化
        if (!imageLoader.isInited()) {
            // The second check under the class lock keeps two threads from both calling init.
            synchronized (ImageLoaderUtils.class) {
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                }
            }
        }
        // A null from toUri makes the library treat the address as empty, which with the header
        // options shows the default header.
        imageLoader.displayImage(toUri(url), imageView, options, listener);
    }

    /**
     * 本地路径补上 file:// 前缀，"null" 等无效地址当作空地址
     */
    static String toUri(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url.trim())) {
            return null;
        }
        url = url.trim();
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
