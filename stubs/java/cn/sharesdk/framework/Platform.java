// Stand-in for ShareSDK (third-party sign-in and sharing) cn.sharesdk.framework.Platform. There
// is no QQ / WeChat / Weibo / Facebook... client or server here. Sign-in (showUser) answers the
// way a user who closes the sign-in page would, onCancel, unless an account has been put into
// getDb() (user id and token): then it completes with that account's data. A share is kept in
// this platform's list of posts (getShares) and completes; a share with neither text nor image
// has nothing to post and answers onError.
// Answers come on a background thread, as in the real SDK.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private final List<ShareParams> shares = new ArrayList<ShareParams>();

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

    /**
     * @return what has been posted to this platform, oldest first
     */
    public synchronized List<ShareParams> getShares() {
        return new ArrayList<ShareParams>(shares);
    }

    private synchronized void post(ShareParams params) {
        shares.add(params);
    }

    private void answer(final int action, final ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (action == ACTION_SHARE) {
                    if (params == null || (params.get("text") == null && params.get("imagePath") == null)) {
                        l.onError(Platform.this, action, new IllegalArgumentException("nothing to share"));
                    } else {
                        post(params);
                        l.onComplete(Platform.this, action, new HashMap<String, Object>());
                    }
                } else if (db.isValid()) {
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

        /**
         * @return the value set under this name (title, text, imagePath, url, siteUrl, titleUrl)
         */
        public Object get(String name) {
            return params.get(name);
        }
    }
}
