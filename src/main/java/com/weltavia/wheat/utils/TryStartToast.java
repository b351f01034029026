/*
 * A login gate and tourist id storage, both backed by UserInfoUtils.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.weltavia.wheat.activity.StartToastActivity;

public class TryStartToast {
	private static final String TAG =  "TryStartToast";
	/**
	 * Returns true when it has launched StartToastActivity because no user is logged in, so the
	 * caller can abandon its action. False means a user is logged in and nothing was started.
	 */
	public static boolean startTryStartToast(Context context) {
		// 判断是否登录
		if (!isLogin(context)) {
			Intent intent = new Intent(context, StartToastActivity.class);
			context.startActivity(intent);
			return true;
		}
		return false;
	}
	
	/**
	 *  判断是否登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context){
		if (!UserInfoUtils.isLogin(context)) {
			Log.d(TAG, "Didn't login, can't access!");
			return false;
		}
		return true;
	}
	
	/**
	 * Saves only when no id is stored yet, so the first id kept wins. Every hyphen is removed, so
	 * "ab-12-cd" is stored as "ab12cd". tourist_id must be non-null.
	 */
	public static void saveTouristId(Context context, String tourist_id) {
		String mTouristId = getTouristId(context);
		if (TextUtils.isEmpty(mTouristId)) {
			if (tourist_id.contains("-")) {
				tourist_id = tourist_id.replace("-", "");
			}
			UserInfoUtils.saveUserInfo(context, "tourist_id", tourist_id);
		}
	}
	
	public static String getTouristId(Context context) {
		return UserInfoUtils.getUserInfo(context, "tourist_id");
	}
}
