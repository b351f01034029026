/*
 * Decodes text in one left-to-right pass. A backslash followed by u and four hex digits becomes
 * that single UTF-16 char, and backslash-n and backslash-t become a newline and a tab. Anything
 * else, including a backslash with no recognised follower, is copied unchanged.
 */
package com.albetia.utils.tools;

import android.text.TextUtils;

/**
 * 功能描述：解码服务器返回的文本<br/>
 * 把 \\uXXXX 形式的 unicode 转义和字面的 \\n、\\t 还原成对应字符，其余内容原样保留
 */
public class DecodeUtils {

    /**
     * 功能描述：解码<br/>
     *
     * @param str 要解码的字符串
     * @return 解码后的字符串，str为空时返回空字符串
     */
    public static String decode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        int length = str.length();
        while (i < length) {
            char c = str.charAt(i);
            if (c == '\\' && i + 1 < length) {
                char next = str.charAt(i + 1);
                // isHex also guards the bounds, so a truncated escape near the end is copied
                // literally. For example, backslash, u, 0041 parses hex 41 = 65, appends 'A' and
                // advances i by six.
                if (next == 'u' && isHex(str, i + 2, i + 6)) {
                    sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } else if (next == 'n') {
                    sb.append('\n');
                    i += 2;
                    continue;
                } else if (next == 't') {
                    sb.append('\t');
                    i += 2;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Returns false when the four-character window runs past the end. Character.digit accepts 0-9,
     * a-f and A-F.
     */
    private static boolean isHex(String str, int start, int end) {
        if (end > str.length()) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (Character.digit(str.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
