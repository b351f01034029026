// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account data stored for one
// platform (user id, name, icon, token). It starts empty: nobody is signed in until something
// puts an account here.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> data = new HashMap<String, String>();

    PlatformDb(String platformName) {
    }

    public synchronized void put(String key, String value) {
        data.put(key, value);
    }

    public synchronized String get(String key) {
        return data.get(key);
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public void putToken(String token) {
        put("token", token);
    }

    public String getToken() {
        return get("token");
    }

    /**
     * @return true when an account (user id and token) is stored
     */
    public boolean isValid() {
        String id = getUserId();
        String token = getToken();
        return id != null && id.length() > 0 && token != null && token.length() > 0;
    }

    synchronized HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(data);
    }
}
