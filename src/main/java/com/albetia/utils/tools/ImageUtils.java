package com.albetia.utils.tools;

import com.albetia.hhbaseutils.HHDownLoadHelper;

/**
 * 功能描述：图片工具类<br/>
 */
public class ImageUtils {

    /**
     * 功能描述：下载文件到指定路径（同步，需在子线程调用）<br/>
     *
     * @param url      下载地址
     * @param savePath 保存路径
     */
    public static void downloadImage(String url, String savePath) {
        HHDownLoadHelper.download(url, savePath);
    }
}
