/*
 * Holds app-wide static values: cache paths under the external storage root, mutable UI flags that
 * several screens read and write, the DNS service reference set at startup, and the service
 * hostnames. getHosts returns the hostnames for pre-resolution. The path constants are computed
 * when the class loads, from the external storage directory at that moment.
 */
package com.weltavia.wheat.constant;

import android.os.Environment;

import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.util.ArrayList;

/**
 * 全局常量：缓存目录、界面开关、HttpDNS 服务和预解析的域名
 */
public class ConstantParam {

    /**
     * 应用在 SD 卡上的根目录，以 "/" 结尾（下载的安装包存为 BASE_CACHR_DIR + ".apk"）
     */
    public static final String BASE_CACHR_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wheat/";

    /**
     * 图片缓存目录（头像裁剪、字典图标、图片加载缓存），以 "/" 结尾，文件名直接拼在后面
     */
    public static final String IMAGE_SAVE_CACHE = BASE_CACHR_DIR + "image/";

    /**
     * 单词、例句读音缓存目录，以 "/" 结尾，文件名取下载地址的最后一段
     */
    public static final String VOICE_CACHE_DIR = BASE_CACHR_DIR + "voice/";

    /**
     * 评论、提示中的图片缓存目录，以 "/" 结尾
     */
    public static final String COMMENT_IMAGE_CACHE_DIR = BASE_CACHR_DIR + "comment/";

    /**
     * 答题页右滑到底打开字典的开关：跳转时置为 false，字典页关闭时恢复为 true
     */
    public static boolean ANSWER_SLIDE_END_STATUS = true;

    /**
     * 分类页和排行榜的 ViewPager 是否循环滑动（排行榜 setCurrentItem(5000) 依赖循环模式）
     */
    public static boolean secondVieaPagerLoopFlag = true;

    /**
     * Linker 后台中本应用的 id，用于版本检查 v1/app/{updateId}/version
     */
    public static final String updateId = "1";

    /**
     * 阿里云 HttpDNS 服务，在 WordWheatApplication 中创建
     */
    public static HttpDnsService httpDnsService;

    /**
     * 接口域名（启动时预解析）
     */
    public static final String HOST_ACCOUNT = "account.karaoke.example";
    public static final String HOST_API = "api.karaoke.example";
    public static final String HOST_WHEAT = "wheat.example";
    public static final String HOST_STS = "sts.karaoke.example";
    public static final String HOST_SIGN = "sign.example";

    /**
     * A new list is built on every call, so a caller may change it without affecting others; it
     * holds the five host constants in declaration order.
     */
    public static ArrayList<String> getHosts() {
        ArrayList<String> hosts = new ArrayList<String>();
        hosts.add(HOST_ACCOUNT);
        hosts.add(HOST_API);
        hosts.add(HOST_WHEAT);
        hosts.add(HOST_STS);
        hosts.add(HOST_SIGN);
        return hosts;
    }
}
