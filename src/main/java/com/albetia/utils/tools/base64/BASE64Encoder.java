/*
 * Encodes bytes with android.util.Base64 in DEFAULT mode, which wraps its output with newlines.
 * Null or empty input gives an empty string.
 */
package com.albetia.utils.tools.base64;

import android.util.Base64;

/**
 * 功能描述：BASE64 编码器<br/>
 * 输出每76个字符换行（\n），调用方按需去掉换行
 */
public class BASE64Encoder {

    public BASE64Encoder() {
    }

    /**
     * 功能描述：把字节数组编码成BASE64字符串<br/>
     *
     * @param data 字节数组
     * @return BASE64字符串，data为空时返回空字符串
     */
    public String encode(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
