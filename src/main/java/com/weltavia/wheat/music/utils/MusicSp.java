/*
 * Static helpers read and write string and boolean values in one private SharedPreferences file.
 * Writes use commit, so each value is saved synchronously before the method returns. Reads fall
 * back to an empty string or false when a key is absent.
 */
package com.weltavia.wheat.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MusicSp {
    private static final String SP = "music_other_info";

    public static void setStringSp (Context context, String key, String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static void setBooleanSp (Context context, String key, boolean value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * OssUpDataUtils.initData reads the recording metadata JSON stored here, keyed by the file's
     * base name.
     */
    public static String getStringSp (Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static boolean getBooleanSp (Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }


}
