/*
 * Maps a voice address to a file in the voice cache folder, named by the MD5 of the address plus
 * ".mp3".
 */
package com.weltavia.wheat.utils;

import com.weltavia.wheat.constant.ConstantParam;

/**
 * 单词语音缓存
 */
public class VoiceUtils {

    /**
     * @return 语音地址对应的本地缓存文件路径（同一地址总是同一文件）
     */
    public static String getVoicePath(String voiceUrl) {
        return ConstantParam.VOICE_CACHE_DIR + MD5Utils.getMD5String(voiceUrl) + ".mp3";
    }
}
