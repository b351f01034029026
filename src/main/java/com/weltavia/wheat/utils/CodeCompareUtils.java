/*
 * Returns true only when code parses to 422; null or empty counts as 0, and non-numeric text
 * throws NumberFormatException.
 */
package com.weltavia.wheat.utils;

import android.text.TextUtils;

public class CodeCompareUtils {
    public static boolean isMoreThanZero(String code){
        int codeInt=0;
        if ( !TextUtils.isEmpty(code)){
            codeInt=Integer.valueOf(code);
        }

        if (codeInt==422){
            return true;
        }

        return false;
    }
}
