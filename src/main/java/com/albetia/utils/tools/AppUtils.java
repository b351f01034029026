/*
 * Reads version data for an installed package through PackageManager. Both public getters go
 * through getPackageInfo, which turns a missing package into null, so each getter returns its own
 * fallback (an empty string or -1) instead of throwing.
 */
package com.albetia.utils.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 功能描述：应用信息工具类<br/>
 */
public class AppUtils {

    /**
     * 功能描述：获取应用的版本名称<br/>
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 版本名称，获取失败返回空字符串
     */
    public static String getVerName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // versionName can itself be null even when the package is found, so both cases map to the
        // empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 功能描述：获取应用的版本号<br/>
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 版本号，获取失败返回-1
     */
    public static int getVerCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * Flag 0 asks only for the basic PackageInfo. NameNotFoundException is the only exception
     * caught here; it is logged and mapped to null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
