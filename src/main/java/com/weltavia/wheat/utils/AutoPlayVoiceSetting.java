/*
 * Passes the auto-play choice as "1" or "0" under the key "speech_auto_play" to
 * UserDataManager.getSettingData on a new thread, so the call returns at once and reports no
 * result.
 */
package com.weltavia.wheat.utils;

import android.content.Context;

import com.weltavia.wheat.data.UserDataManager;

public class AutoPlayVoiceSetting {
    public static void setAutoPlayVoice(final Context context, final boolean value) {
        new Thread(new Runnable() {
                @Override
                public void run() {
                    String setValue = value ? "1" : "0";
                    String SPEECH_AUTO_PLAY = "speech_auto_play";
                    UserDataManager.getSettingData(context, setValue, SPEECH_AUTO_PLAY);
                }
            }).start();
    }
}
