// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.inner.InnerAPI: only the static
// application context, which CrashReport.initCrashReport fills in.
package com.tencent.bugly.crashreport.inner;

import android.content.Context;

public class InnerAPI {
    public static Context context;
}
