// Stand-in for ShareSDK (third-party sign-in and sharing) cn.sharesdk.framework.Platform. There
// is no QQ / WeChat / Weibo / Facebook... client or server here, so each action answers the way a
// user who closes the sign-in or share page would: onCancel. Only when an account has been put
// into getDb() (user id and token) does showUser complete, with that account's data.
// Answers come on a background thread, as in the real SDK.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs in (if needed) and fetches the user's profile; account is null for the signed-in user.
     */
    public void showUser(String account) {
        answer(ACTION_USER_INFOR, null);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, params);
    }

    private void answer(final int action, final ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (action != ACTION_SHARE && db.isValid()) {
                    HashMap<String, Object> res = db.toMap();
                    l.onComplete(Platform.this, action, res);
                } else {
                    l.onCancel(Platform.this, action);
                }
            }
        }, "ShareSDK-" + name).start();
    }

    /**
     * The content of one share.
     */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }
    }
}
