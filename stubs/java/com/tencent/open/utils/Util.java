// Stand-in for the Tencent Open SDK (QQ) helper com.tencent.open.utils.Util: only isEmpty.
package com.tencent.open.utils;

public class Util {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
