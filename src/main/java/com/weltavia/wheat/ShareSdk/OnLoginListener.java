package com.weltavia.wheat.ShareSdk;

import java.util.HashMap;

/**
 * Describe: 接受用户登录状态回调的监听器
 */
public interface OnLoginListener {
    /**
     * 回调得到用户授权信息
     *
     * @param platform
     *            平台
     * @param res
     *            返回用户信息的map
     * @return 若返回false，将终止注册<br>
     *         若返回true，将进行注册操作
     */
    boolean onLogin(String platform, HashMap<String, Object> res);

    /**
     * Register counterpart of onLogin; receives a UserInfo rather than the raw platform map.
     */
    boolean onRegister(UserInfo info);
}
