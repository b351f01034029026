/*
 * Checks runtime permissions and, when some are missing, hands the request to
 * PermissionsRequestActivity under a numbered key. check files the callback in a shared map under
 * a fresh key, then starts the activity with the missing permissions and that key. The activity
 * later calls onRequestResult, which removes the callback and runs it on the main thread. The
 * public entry points differ only in the permission list they build with withStorage.
 */
package com.weltavia.wheat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限检查（Android 6.0 及以上）
 * 已全部授权时直接回调成功；否则打开 PermissionsRequestActivity 向用户申请，
 * 全部同意回调 isSuccess，有任何一项拒绝回调 isFalure。回调都在主线程
 */
public class PermissionsUtil {

    /**
     * Intent extra names shared with PermissionsRequestActivity.
     */
    static final String EXTRA_PERMISSIONS = "extra_permissions";
    static final String EXTRA_REQUEST_KEY = "extra_request_key";

    /**
     * 等待申请结果的回调，key 随申请一起传给 PermissionsRequestActivity
     */
    private static final Map<String, IperssionCallBack> callBacks = new HashMap<>();
    /**
     * Counter behind the keys. It only changes under the callBacks lock, so each pending request
     * gets a distinct key.
     */
    private static int requestKey = 0;

    /**
     * 权限检查回调
     */
    public interface IperssionCallBack {
        /**
         * 全部授权
         */
        void isSuccess();

        /**
         * 有权限被拒绝
         */
        void isFalure();
    }

    /**
     * 启动时的权限：读取手机状态（设备信息），SD卡读写（缓存目录）
     */
    public static void CheckPerssion(Context context, IperssionCallBack callBack) {
        check(context, withStorage(Manifest.permission.READ_PHONE_STATE), callBack);
    }

    /**
     * 播放时的权限：监听来电以暂停播放，读取SD卡上的歌曲
     */
    public static void CheckPerssionInMediaPlay(Context context, IperssionCallBack callBack) {
        // Asks for the same permissions as CheckPerssion.
        check(context, withStorage(Manifest.permission.READ_PHONE_STATE), callBack);
    }

    /**
     * 录音时的权限：录音，监听来电，保存录音到SD卡
     */
    public static void CheckPerssionInRecord(Context context, IperssionCallBack callBack) {
        // Below API level 33 this asks for four permissions: audio recording, phone state, storage
        // write and storage read.
        check(context, withStorage(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE), callBack);
    }

    /**
     * 拍照时的权限：相机，保存照片到SD卡
     */
    public static void CheckPerssionInCamera(Context context, IperssionCallBack callBack) {
        check(context, withStorage(Manifest.permission.CAMERA), callBack);
    }

    /**
     * Android 13 起应用无法再获得 SD 卡读写权限（申请会被系统直接拒绝），只在更低版本上申请
     */
    private static String[] withStorage(String... permissions) {
        // Copies the arguments into a growable list so the storage entries can be appended.
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            list.add(permission);
        }
        // 33 is the API level of Android 13.
        if (Build.VERSION.SDK_INT < 33) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 检查权限，缺少的权限向用户申请
     */
    private static void check(Context context, String[] permissions, IperssionCallBack callBack) {
        // With no callback there is nobody to report to, so nothing is checked.
        if (callBack == null) {
            return;
        }
        if (context == null) {
            callBack.isFalure();
            return;
        }
        // M is API level 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0 以下安装时已授权
            callBack.isSuccess();
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        // Only the missing permissions go to the activity; if phone state is already granted, just
        // the rest are asked for.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When everything is already granted, success is reported right away on the calling
        // thread, without opening any screen.
        if (denied.isEmpty()) {
            callBack.isSuccess();
            return;
        }
        String key;
        synchronized (callBacks) {
            // Pre-increment makes the first key "1".
            key = String.valueOf(++requestKey);
            callBacks.put(key, callBack);
        }
        Intent intent = new Intent(context, PermissionsRequestActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, denied.toArray(new String[denied.size()]));
        intent.putExtra(EXTRA_REQUEST_KEY, key);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * PermissionsRequestActivity 得到申请结果后调用
     *
     * @param key     申请时的 key
     * @param granted 是否全部授权
     */
    static void onRequestResult(String key, final boolean granted) {
        final IperssionCallBack callBack;
        synchronized (callBacks) {
            // remove makes each key answerable once. An unknown or already used key finds no
            // callback, and the result is dropped.
            callBack = key == null ? null : callBacks.remove(key);
        }
        if (callBack == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (granted) {
                    callBack.isSuccess();
                } else {
                    callBack.isFalure();
                }
            }
        };
        // Runs at once when already on the main thread; otherwise it posts, so the callback still
        // lands on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
