/*
 * Application entry point. In onCreate it sets up crash reporting, HTTP DNS, image loading, push,
 * the dictionary, sharing, voice playback and the audio converter, then applies the stored
 * interface language. The language is saved under the "language" key as "1" for English and "2"
 * for Chinese. switchLuag writes that value and restarts the UI at MainActivity, and
 * getCurrentLuag reads the language back from the resource locale. The class also keeps its own
 * list of activities, filled by addActivity and removeActivity, which exit, finishActivities and
 * getActivity walk.
 */
package com.weltavia.wheat.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.utils.DictionaryManager;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.PhoneUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoicePlayManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WordWheatApplication extends MultiDexApplication {
    private final String tag = WordWheatApplication.class.getName();
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Assigned in onCreate, so getInstance returns null before that point.
     */
    public static WordWheatApplication instance;
    public String language;
    private int userid;
    /**
     * Holds activities registered through addActivity. exit, finishActivities and getActivity act
     * only on this list, while switchLuag works on ActivityUtils instead.
     */
    private LinkedList<Activity> activities = new LinkedList();
    public static final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The alias is the user id. When that is empty, the alias becomes the tourist id with a "_"
     * prefix if there is one; otherwise the empty value is passed as read. The tag is "zh_cn" when
     * the locale country is CN and "en_us" otherwise.
     */
    public void bindPushId() {
        String alias = UserInfoUtils.getUserID(this);
        if (TextUtils.isEmpty(alias)) {
            // 未登录时使用游客ID作为别名
            String touristId = UserInfoUtils.getTOURIST_ID(this);
            if (!TextUtils.isEmpty(touristId)) {
                alias = "_" + touristId;
            }
        }
        JPushInterface.setAlias(this, alias, null);
        String language = getCurrentLuag();
        String tag = "en_us";
        if ("chinese".equals(language)) {
            tag = "zh_cn";
        }
        Set<String> tags = new HashSet<>();
        tags.add(tag);
        JPushInterface.setTags(this, tags, null);
    }

    @Override
    public void onCreate() {
        //初始化Phone抽象类
        PhoneUtils.initial(this);
        // Crash reporting is set up first, with the package name and a 3000 ms report delay, and
        // is tagged with the stored nickname and user id.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppPackageName(getPackageName());
        strategy.setAppReportDelay(3000);

        /**
         * 第三个参数表示是否是调试模式
         */
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
        CrashReport.putUserData(this, "nickname", UserInfoUtils.getUserNickName(this));
        CrashReport.putUserData(this, "user_id", UserInfoUtils.getUserID(this));

        // The hosts from ConstantParam.getHosts are handed to the shared httpDnsService to be
        // resolved ahead of use.
        ConstantParam.httpDnsService = HttpDns.getService(this, "YOUR_HTTPDNS_ACCOUNT_ID");
        ConstantParam.httpDnsService.setPreResolveHosts(ConstantParam.getHosts());
        Fresco.initialize(this);
        super.onCreate();
        //设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        //初始化极光推送
        JPushInterface.init(this);
        // 初始化字典数据
        DictionaryManager.initial(this);
        instance = this;
        new ImageLoaderUtils(this);
        initImageLoader();

        // This block runs after DictionaryManager.initial because switchLuag calls
        // DictionaryManager.getInstance().reset(). A stored "1" applies English and any other
        // stored value applies Chinese. With nothing stored, the current locale decides what is
        // saved: country CN saves "2".
        language = UserInfoUtils.getUserInfo(this, "language");
        if (!TextUtils.isEmpty(language)) { //如果sharePreference保存了该值，则按保存值设置app当前语言
            if ("1".equals(language)) {
                switchLuag("english");
            } else {
                switchLuag("chinese");
            }
        } else { //更新保存值
            String currentLuag = getCurrentLuag();
            if ("chinese".equals(currentLuag)) {
                UserInfoUtils.saveUserInfo(this, "language", "2");
            } else {
                UserInfoUtils.saveUserInfo(this, "language", "1");
            }
        }
        // Read again so the field holds the code just saved instead of the empty result of the
        // first read.
        language = UserInfoUtils.getUserInfo(this, "language");
        ShareSDK.initSDK(this);
        VoicePlayManager.initial(this);
        Logger.closeLog();
        // Runs after the language is settled so the push tag matches the applied locale.
        bindPushId();
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
                Log.i("converter", "ffmpsuccess");
            }

            @Override
            public void onFailure(Exception error) {
                // FFmpeg is not supported by device
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate needs classes from secondary dex
        // files.
        MultiDex.install(this);
    }

    public void addActivity(Activity a) {
        activities.add(a);
        echoAllActivity();
    }

    public static WordWheatApplication getInstance() {
        return instance;
    }

    public void removeActivity(Activity a) {
        activities.remove(a);
        echoAllActivity();
    }

    @Deprecated
    private void echoAllActivity() {
        for (Activity activity : activities) {
        }
    }

    /**
     * Finishes every non-null tracked activity. The entries stay in the list until removeActivity
     * is called for them.
     */
    public void exit() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every tracked activity except the given one, compared by reference.
     */
    public void finishActivities(Activity singleActivity) {
        for (Activity activity : activities) {
            if (activity != null && activity != singleActivity) {
                activity.finish();
            }
        }
    }

    /**
     * Matches the exact runtime class, so a subclass of cls is not returned. The first match in
     * registration order wins.
     */
    public Activity getActivity(Class cls) {
        for (Activity activity : activities) {
            if (activity != null && activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    public static WordWheatApplication obtainApp(Context context) {
        return (WordWheatApplication) context.getApplicationContext();
    }

    /**
     * Stores the screen size in the static fields. It then caps the memory cache at 4 MB and the
     * disk cache at 50 MB, limits cached images to the screen size, and shows default_header while
     * an image loads.
     */
    private void initImageLoader() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_header) // 设置下载时显示的图片 在loading的时候显示的图片
                .build(); // 构建完成

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(4 * 1024 * 1024) // 内存缓存的最大值
                .memoryCacheExtraOptions(screenWidth, screenHeight) // 设置内存中的图片的最大尺寸 超出此尺寸会压缩
                .diskCacheSize(50 * 1024 * 1024) // 设置SD卡缓存图片数据的最大值
                .diskCacheExtraOptions(screenWidth, screenHeight, null) // 设置SD卡里缓存图片的最大尺寸
                .defaultDisplayImageOptions(defaultOptions) // 给配置设置默认选项
                .build();
        imageLoader.init(config);
    }

    /**
     * Never returns null: on a lookup failure the stack trace is printed and an empty PackageInfo
     * with default fields is returned.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        return pi == null ? new PackageInfo() : pi;
    }

    /**
     * Resets the dictionary and sets the locale, Chinese for "chinese" and English for any other
     * value. It then saves "2" or "1" and pushes the new configuration into the resources before
     * restarting the UI.
     */
    public void switchLuag(String language) {
        DictionaryManager.getInstance().reset();
        Resources resources = getResources();//获取应用资源
        Configuration configuration = resources.getConfiguration();//获取设置对象
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();//获取屏幕参数:分辨率，像素等
        if ("chinese".equals(language)) {
            configuration.locale = Locale.CHINA;
        } else {
            configuration.locale = Locale.ENGLISH;
        }
        if ("chinese".equals(language)) {
            UserInfoUtils.saveUserInfo(this, "language", "2");
        } else {
            UserInfoUtils.saveUserInfo(this, "language", "1");
        }
        resources.updateConfiguration(configuration, displayMetrics);

        List<Activity> aliveActivity = ActivityUtils.getInstance().getAliveActivity();
        Activity tempActicity = null;
        // The first alive activity is kept while the rest are finished, and then it is finished
        // too. If any activity was alive, MainActivity starts with the change-language extra; with
        // none, nothing is restarted.
        for (int i = 0; i < aliveActivity.size(); i++) {
            Activity activity = aliveActivity.get(i);
            if (i == 0) {
                tempActicity = activity;
            } else {
                activity.finish();
            }
        }
        if (tempActicity != null) {
            tempActicity.finish();
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the Application
            // context, not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_start_with_change_language", true);
            startActivity(intent);
        }
    }

    /**
     * Only the country is checked, so zh_CN gives "chinese" while zh_TW or en_US give "english".
     */
    public String getCurrentLuag() {
        Resources resources = getResources();//获取应用资源
        String country = resources.getConfiguration().locale.getCountry();
        if ("CN".equals(country)) {
            return "chinese";
        } else {
            return "english";
        }
    }
}
