/*
 * Loads an image with a placeholder chosen by the caller, used while loading, for an empty address
 * and on failure. Each call builds fresh display options and hands them to the shared
 * ImageLoaderUtils instance.
 */
package com.weltavia.wheat.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 加载带默认图的图片（词典图标等）
 */
public class ImageLoadingUtils {

    /**
     * 加载图片，加载中、地址为空和失败时显示默认图
     *
     * @param imageView      显示图片的控件
     * @param url            图片地址
     * @param defaultImageID 默认图片的资源ID
     */
    public static void getImage(ImageView imageView, String url, int defaultImageID) {
        if (imageView == null) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageID)
                .showImageForEmptyUri(defaultImageID)
                .showImageOnFail(defaultImageID)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Going through getinstance reuses its lazy library setup and its address handling.
        ImageLoaderUtils.getinstance(imageView.getContext()).displayImage(imageView, url, options, null);
    }
}
