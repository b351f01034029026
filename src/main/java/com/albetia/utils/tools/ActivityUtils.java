/*
 * Process-wide singleton holding a list of Activities in the order they were added. addActivity
 * ignores non-Activity contexts and entries already present, removeActivity drops one entry, and
 * getAliveActivity hands out the backing list itself.
 */
package com.albetia.utils.tools;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：记录存活的Activity（BaseActivity 创建时加入，销毁时移除）<br/>
 * 注意事项：getAliveActivity 返回的是记录本身，调用 clear() 会清空记录
 */
public class ActivityUtils {
    private static ActivityUtils instance;
    private final List<Activity> aliveActivity = new ArrayList<>();

    private ActivityUtils() {
    }

    public static ActivityUtils getInstance() {
        // Locking on the class keeps two threads from creating separate instances.
        synchronized (ActivityUtils.class) {
            if (instance == null) {
                instance = new ActivityUtils();
            }
        }
        return instance;
    }

    /**
     * 功能描述：加入一个Activity<br/>
     *
     * @param context Activity
     */
    public void addActivity(Context context) {
        // contains compares with equals, so adding the same Activity twice keeps one entry.
        if (context instanceof Activity && !aliveActivity.contains(context)) {
            aliveActivity.add((Activity) context);
        }
    }

    /**
     * 功能描述：移除一个Activity<br/>
     *
     * @param context Activity
     */
    public void removeActivity(Context context) {
        if (context != null) {
            // The argument is a Context, so this calls remove(Object); an Activity that is not in
            // the list changes nothing.
            aliveActivity.remove(context);
        }
    }

    /**
     * 功能描述：获取所有存活的Activity，先加入的在前<br/>
     */
    public List<Activity> getAliveActivity() {
        return aliveActivity;
    }
}
