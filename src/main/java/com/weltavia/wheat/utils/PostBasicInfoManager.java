/*
 * Supplies request fields: the language type from resource current_lang_type and the fixed
 * interface version "2".
 */
package com.weltavia.wheat.utils;

import android.content.Context;

import com.weltavia.wheat.R;

public class PostBasicInfoManager {
	public static String getCurrentLanguageTypeString(Context mCtx){
		return mCtx.getString(R.string.current_lang_type);
	}
	public static String getCurrentInterfaceVersionString(){
		return "2";
	}
}
