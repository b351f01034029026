/*
 * Collects share content in instance fields through setters. show then picks a platform, and share
 * hands the fields to ShareSDK as ShareParams. shareInfo builds a ready-made instance from app
 * resources and a link based on BuildConfig.SHARE_IP before calling show. The image is saved as a
 * PNG in the cache directory and passed as a path, and each share's result is reported as a toast
 * posted to the main thread.
 */
package com.weltavia.wheat.ShareSdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.BuildConfig;
import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Describe: 分享。设置标题、文字、图片和链接后 show(context) 弹出平台列表，选中的平台通过 ShareSDK 分享；
 * shareInfo(context) 分享应用本身（默认标题、文字、图标和下载地址）。
 */
public class MyShareSdk {
    private static final String TAG = "MyShareSdk";

    /** 可分享的平台（ShareSDK 平台名）和列表中显示的名称 */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "SinaWeibo", "Facebook", "Twitter"};
    /**
     * Parallel to PLATFORMS: entry i here labels PLATFORMS[i]. Both arrays must keep the same
     * length and order, or show would index past the end or mislabel rows.
     */
    private static final int[] PLATFORM_NAMES = {R.string.sharesdk_platform_wechat, R.string.sharesdk_platform_wechat_moments,
            R.string.sharesdk_platform_qq, R.string.sharesdk_platform_weibo, R.string.sharesdk_platform_facebook,
            R.string.sharesdk_platform_twitter};

    /**
     * Share content; any field left unset is passed to ShareParams as null.
     */
    private String title;
    private String text;
    private String imagePath;
    private String url;
    private String siteUrl;
    private String titleUrl;

    /**
     * 分享应用：默认标题、内容、图标，链接为下载页
     */
    public static void shareInfo(Context context) {
        // Every link field uses this same address, SHARE_IP followed by /apps.
        String appUrl = BuildConfig.SHARE_IP + "/apps";
        MyShareSdk shareSdk = new MyShareSdk();
        shareSdk.setTitle(context.getString(R.string.share_title));
        shareSdk.setText(context.getString(R.string.share_content));
        shareSdk.setImageUrl(context, R.mipmap.share_logo);
        shareSdk.setUrl(appUrl);
        shareSdk.setSiteUrl(appUrl);
        shareSdk.setTitleUrl(appUrl);
        shareSdk.show(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 分享的图片取自资源：存成缓存目录下的 png 文件，分享时用文件路径
     */
    public void setImageUrl(Context context, int resId) {
        // Cleared first so a failed save leaves no path from an earlier call.
        imagePath = null;
        FileOutputStream out = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // decodeResource returns null for resources it cannot decode as a bitmap, such as
            // vector or shape drawables.
            if (bitmap == null) {
                // 资源不是位图（如 xml 图形），画到一张位图上
                Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
                // Drawables with no intrinsic size report -1, so a 120x120 bitmap is used instead.
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 120;
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 120;
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            }
            // The file name includes the resource ID, so each resource maps to one cache file,
            // which is overwritten on each call.
            File file = new File(context.getCacheDir(), "share_image_" + resId + ".png");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            imagePath = file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure is only logged. imagePath stays null, and the share goes ahead without
            // an image.
            Log.w(TAG, "share image not saved", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    /**
     * 弹出平台列表，选中后分享。传入的不是 Activity（如 Application）时列表弹在最上面的页面上；
     * 没有可用的页面时直接分享到微信
     */
    public void show(final Context context) {
        // A non-Activity context cannot host a dialog, so the newest live Activity is used in its
        // place.
        Activity activity = context instanceof Activity ? (Activity) context : getTopActivity();
        if (activity == null || activity.isFinishing()) {
            share(context, PLATFORMS[0]);
            return;
        }
        String[] names = new String[PLATFORMS.length];
        for (int i = 0; i < PLATFORMS.length; i++) {
            // Labels are resolved from the context passed in, which may be the Application.
            names[i] = context.getString(PLATFORM_NAMES[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sharesdk_choose_platform)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the tapped row index. It is valid for PLATFORMS because names
                        // was built from it in the same order.
                        share(context, PLATFORMS[which]);
                    }
                })
                .setNegativeButton(R.string.sharesdk_cancel, null)
                .show();
    }

    /**
     * 最后打开、还没有结束的页面
     */
    private static Activity getTopActivity() {
        // Walks the list from the end, treating the last element as the most recently opened page
        // and skipping any that are finishing. An empty list returns null.
        List<Activity> alive = ActivityUtils.getInstance().getAliveActivity();
        for (int i = alive.size() - 1; i >= 0; i--) {
            if (!alive.get(i).isFinishing()) {
                return alive.get(i);
            }
        }
        return null;
    }

    private void share(final Context context, String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // An unknown platform name makes the share a silent no-op.
        if (platform == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setImagePath(imagePath);
        params.setUrl(url);
        params.setSiteUrl(siteUrl);
        params.setTitleUrl(titleUrl);
        // A main-looper handler lets the result toasts run on the UI thread, whichever thread
        // ShareSDK calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                showToast(handler, context, R.string.sharesdk_share_success);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                showToast(handler, context, R.string.sharesdk_share_failed);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                showToast(handler, context, R.string.sharesdk_share_canceled);
            }
        });
        // Starts the share; the outcome arrives later through the listener above, which only shows
        // a toast.
        platform.share(params);
    }

    private static void showToast(Handler handler, final Context context, final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToast(context, resId);
            }
        });
    }
}
