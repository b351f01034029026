/*
 * Holds process-wide state: at startup it sets up crash reporting, image loading, a default
 * language setting and sharing, and it keeps a list of activities that other code registers and
 * unregisters. onCreate publishes the object through the static instance field after
 * super.onCreate. Only activities passed to addActivity can be finished by exit and
 * finishActivities or found by getActivity, because nothing is added automatically. Screen size is
 * captured into static fields during image loader setup and reused as the cache decoding bounds.
 */
package com.weltavia.wheat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.ShareSDK;

import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;

/**
 * Application
 *
 * @Package com.weltavia.wheat
 */
public class WordWheatApplication extends Application {

    //用于记录所有正在运行的Activity
    private LinkedList<Activity> activities = new LinkedList<>();

    /**
     * Set in onCreate and null until the platform has created the application.
     */
    public static WordWheatApplication instance;
    /**
     * Shared loader, configured once by initImageLoader during onCreate.
     */
    public static final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * After onCreate this holds the stored language code, which is set to "1" first when nothing
     * was saved.
     */
    public String language;

    /**
     * 用户ID
     */
    private int userid;

    /**
     * 日志标记
     */
    private final String tag = WordWheatApplication.class.getName();

    /**
     * 屏幕的宽度(像素)
     */
    public static int screenWidth;
    /**
     * 屏幕的高度(像素)
     */
    public static int screenHeight;


    @Override
    public void onCreate() {
        // Crash reporting is set up before super.onCreate and before every other initialization
        // step below.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppPackageName(getPackageName()); // 设置本App的包名
        strategy.setAppReportDelay(3000); // 设置延迟上报,单位为毫秒

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
        // Attaches the saved nickname and user id to crash reports, using the values stored at
        // startup.
        CrashReport.putUserData(this, "nickname", UserInfoUtils.getUserInfo(this, "NICK_NAME"));
        CrashReport.putUserData(this, "user_id", UserInfoUtils.getUserInfo(this, "USER_ID"));

        super.onCreate();
        instance = this;
        // Constructed only for its constructor's side effect, since the instance is discarded.
        new ImageLoaderUtils(this);
        // 配置ImageLoader(图片加载库)
        this.initImageLoader();

        language = UserInfoUtils.getUserInfo(this, "language");
        // init language
        if ("".equals(language) || (language == null)) {
            // An empty or null stored language is replaced by the default "1".
            UserInfoUtils.saveUserInfo(this, "language", "1");
        }
        // Read back so the field matches what is now stored.
        language = UserInfoUtils.getUserInfo(this, "language");

        ShareSDK.initSDK(this);
    }

    /**
     * 添加打开的Activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // The list keeps duplicates, so adding the same activity twice stores it twice.
        activities.add(activity);
        echoAllActivity();
    }

    /**
     * Returns the object stored by onCreate, or null if onCreate has not run yet.
     */
    public static WordWheatApplication getInstance() {
        return instance;
    }

    /**
     * 移除已经打开的Activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        // Removes only the first occurrence if the activity was added more than once.
        activities.remove(activity);
        echoAllActivity();
    }

    /**
     * 查看当前所有的activity
     */
    @Deprecated
    private void echoAllActivity() {
        for (Activity ac : activities) {
        }
    }

    /**
     * 退出应用程序,关闭所有的activity
     */
    public void exit() {
        // Finishes each non-null registered activity but leaves the list as it is, so entries go
        // away only through removeActivity.
        for (Activity activity : activities) {
            if (null == activity) continue;
            activity.finish();
        }
    }

    /**
     * 退出所有的Activity, 除了activity
     *
     * @param activity
     */
    public void finishActivities(Activity activity) {
        // The activity to keep is matched by reference, so passing null finishes every non-null
        // entry.
        for (Activity ac : activities) {
            if (null == ac) continue;
            if (ac != activity) {
                ac.finish();
            }
        }
    }

    /**
     * 判断实例是否开启, 没开启则返回null
     *
     * @param clz
     * @return null
     */
    public Activity getActivity(Class clz) {
        // Matches the exact runtime class with ==, so subclasses of clz are not returned, and
        // gives null when nothing matches.
        for (Activity ac : activities) {
            if (null != ac) {
                if (ac.getClass() == clz) {
                    return ac;
                }
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the application context is not a WordWheatApplication.
     */
    public static WordWheatApplication obtainApp(Context context) {
        return (WordWheatApplication) context.getApplicationContext();
    }


    /**
     * 配置 ImageLoadr(图片异步加载类)
     */
    private void initImageLoader() {
        // The static width and height fields stay 0 until this runs.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        //-- 获取屏幕的宽和高
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The memory cache is 4 MiB (4 * 1024 * 1024 = 4194304 bytes) and the disk cache is 50
        // MiB, and cached images are capped at the screen's width and height.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_header).build();

        //--  UIL
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                this).memoryCacheSize(4 * 1024 * 1024)// 4M 内存缓存
                .diskCacheSize(50 * 1024 * 1024) // 50 M SD卡(本地)缓存
                .memoryCacheExtraOptions(screenWidth, screenHeight) // max
                .diskCacheExtraOptions(screenWidth, screenHeight, null)
                .defaultDisplayImageOptions(imageOptions)	// 设置默认的图片显示选项
                .build();// 开始构建

        //-- 完成ImageLoader初始化
        imageLoader.init(configuration);
    }

    /**
     * If the lookup fails, an empty PackageInfo is returned instead of null, so callers see
     * default fields such as a null versionName.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        if (pi == null) {
            pi = new PackageInfo();
        }

        return pi;
    }
}
