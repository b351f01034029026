/*
 * Holds the platform name, listener and last context between calls, so setPlatform and
 * setOnLoginListener must come before login(context). login registers a PlatformActionListener and
 * asks ShareSDK for the user profile. Only completions of the user-info action are forwarded,
 * through the main-thread handler, to onAuthorized.
 */
package com.weltavia.wheat.ShareSdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * Describe: 第三方登录。先 setPlatform 设置平台名称（QQ、Wechat、SinaWeibo、GooglePlus、Twitter、Facebook），
 * 再 setOnLoginListener，最后 login(context)。
 * <p>
 * ShareSDK 的回调在子线程，这里统一切回主线程：授权成功后先回调 onLogin（平台名和用户资料 map），
 * onLogin 返回 true 时再用平台保存的资料组成 UserInfo 回调 onRegister；取消或失败只提示一下。
 */
public class LoginApi {
    private String platform;
    private OnLoginListener loginListener;
    private Context context;
    /**
     * Bound to the main looper, so the listener callbacks and toasts below run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context) {
        // The context is stored before the null checks, so later toasts use the most recent
        // context passed in.
        this.context = context;
        if (platform == null) {
            return;
        }
        Platform plat = ShareSDK.getPlatform(platform);
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform plat, int action, final HashMap<String, Object> res) {
                // Completions for any other action code are ignored.
                if (action != Platform.ACTION_USER_INFOR) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAuthorized(plat, res);
                    }
                });
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                if (t != null) {
                    t.printStackTrace();
                }
                // Failures and cancels only show a toast; the login listener is not told.
                showToast(R.string.sharesdk_auth_failed);
            }

            @Override
            public void onCancel(Platform plat, int action) {
                showToast(R.string.sharesdk_auth_canceled);
            }
        });
        // 获取用户资料（未授权时会先授权）
        plat.showUser(null);
    }

    private void onAuthorized(Platform plat, HashMap<String, Object> res) {
        if (loginListener == null) {
            return;
        }
        // The listener's boolean decides whether registration follows. On true, the profile fields
        // come from the platform's local PlatformDb rather than the res map, with gender read by
        // the key gender.
        if (loginListener.onLogin(plat.getName(), res)) {
            PlatformDb db = plat.getDb();
            UserInfo info = new UserInfo();
            info.setPlatform(plat.getName());
            info.setUserId(db.getUserId());
            info.setUserName(db.getUserName());
            info.setUserIcon(db.getUserIcon());
            info.setUserGender(db.get("gender"));
            loginListener.onRegister(info);
        }
    }

    /**
     * Posts the toast to the main thread; nothing is shown if no context was stored.
     */
    private void showToast(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    ToastUtils.getInstance().showToast(context, resId);
                }
            }
        });
    }
}
