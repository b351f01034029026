// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: initSDK and the platforms by name
// ("QQ", "Wechat", "SinaWeibo", "Facebook", ...), one Platform object (with its account data) per
// name. See Platform for how the actions answer.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static Context context;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /**
     * @return the platform of this name, or null for a null name
     */
    public static synchronized Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
