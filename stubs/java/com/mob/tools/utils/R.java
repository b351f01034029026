// Stand-in for MobTools (the helper library shipped with ShareSDK) com.mob.tools.utils.R: only
// getScreenWidth, the width of the screen in pixels.
package com.mob.tools.utils;

import android.content.Context;

public class R {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
