/*
 * Decodes with android.util.Base64 in DEFAULT mode. Its IllegalArgumentException for malformed
 * input is mapped to IOException, so callers handle one checked exception.
 */
package com.albetia.utils.tools.base64;

import android.util.Base64;

import java.io.IOException;

/**
 * 功能描述：BASE64 解码器<br/>
 * 忽略字符串中的换行和空白
 */
public class BASE64Decoder {

    public BASE64Decoder() {
    }

    /**
     * 功能描述：把BASE64字符串解码成字节数组<br/>
     *
     * @param str BASE64字符串
     * @return 字节数组
     * @throws IOException 字符串不是合法的BASE64时抛出
     */
    public byte[] decodeBuffer(String str) throws IOException {
        // Null input gives an empty array rather than an exception.
        if (str == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad base64 string: " + e.getMessage());
        }
    }
}
