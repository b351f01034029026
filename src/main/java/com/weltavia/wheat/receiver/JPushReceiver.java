/*
 * Handles three push actions by matching the action string; any other action is only logged. The
 * message and notification paths both turn the extra JSON into a model through getPushInfo, which
 * returns null instead of throwing when the bundle is missing, the extra is empty or the JSON
 * can't be parsed.
 */
package com.weltavia.wheat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.model.MessageCountModel;
import com.weltavia.wheat.model.PushQuestionModel;

/**
 * Describe: 极光推送的自定义接收器（在 AndroidManifest.xml 中注册）。
 * <p>
 * 推送的附加字段（EXTRA_EXTRA，JSON）解析为 {@link PushQuestionModel}：type 为 1 是推送的题目（word_id），
 * 其他是新消息（comment 回复数、parise 点赞数）。
 * <ul>
 * <li>自定义消息：把未读数交给 {@link AnswerFragment#messageCountModel}，再发 "new_notice" 广播点亮各页面的角标；</li>
 * <li>点开通知：打开 MainActivity，带上 into_type = 1 和 push_info，题目推送由答题页显示该单词。</li>
 * </ul>
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";

    /** 推送类型：题目 */
    public static final int PUSH_TYPE_QUESTION = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Log.i(TAG, "onReceive " + action);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            // Only logs the id; a null bundle logs null.
            Log.i(TAG, "registration id: " + (bundle == null ? null : bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            PushQuestionModel model = getPushInfo(bundle);
            // Question pushes (type 1) do nothing on this path, and a null model from a missing or
            // bad extra is dropped as well.
            if (model != null && model.type != PUSH_TYPE_QUESTION) {
                onNewMessage(context, model);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            PushQuestionModel model = getPushInfo(bundle);
            Intent main = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
            // removes activities above an existing MainActivity.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // MainActivity still opens when the extra can't be parsed, only without into_type and
            // push_info.
            if (model != null) {
                main.putExtra("into_type", 1);
                main.putExtra("push_info", model);
            }
            context.startActivity(main);
        }
    }

    /**
     * 新消息：更新未读数并通知各页面刷新角标
     */
    private void onNewMessage(Context context, PushQuestionModel model) {
        MessageCountModel count = new MessageCountModel();
        // Missing or non-numeric counts become 0, so comment "3" with parise "x" gives a total of
        // 3.
        int comment = toInt(model.comment);
        int parise = toInt(model.parise);
        count.setComment(comment);
        count.setParise(parise);
        count.setTotal(comment + parise);
        // A static field read elsewhere; each new message replaces the earlier counts rather than
        // adding to them.
        AnswerFragment.messageCountModel = count;
        Intent notice = new Intent("new_notice");
        // setPackage keeps the broadcast inside this app.
        notice.setPackage(context.getPackageName());
        context.sendBroadcast(notice);
    }

    /**
     * 附加字段解析为推送信息，没有或格式不对时返回 null
     */
    private PushQuestionModel getPushInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            // Catching Exception stops a malformed extra from escaping onReceive; the caller gets
            // null.
            return new Gson().fromJson(extra, PushQuestionModel.class);
        } catch (Exception e) {
            Log.w(TAG, "bad push extra: " + extra);
            return null;
        }
    }

    /**
     * Trims before parsing, so " 5 " gives 5; null, empty and unparsable text, including numbers
     * beyond int range, give 0.
     */
    private static int toInt(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
