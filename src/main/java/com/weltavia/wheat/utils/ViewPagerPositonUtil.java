package com.weltavia.wheat.utils;

/**
 * 循环 ViewPager 的位置换算
 * 页面两端各多放一页对端的副本，如真实页 a、b、c 排成 [c, a, b, c, a]
 */
public class ViewPagerPositonUtil {

    /**
     * 把 ViewPager 的位置换算成真实位置
     * 如 realCount 为 3 时：0→2，1→0，2→1，3→2，4→0
     *
     * @param position  ViewPager 中的位置
     * @param realCount 真实页数
     * @return 真实位置
     */
    public static int getRealPosition(int position, int realCount) {
        if (realCount <= 0) {
            return 0;
        }
        int real = (position - 1) % realCount;
        if (real < 0) {
            real += realCount;
        }
        return real;
    }
}
