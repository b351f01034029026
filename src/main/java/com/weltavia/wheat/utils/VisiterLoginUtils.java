/*
 * Gets a visitor ID once. If no user is logged in and no visitor ID is stored, it fetches the
 * default question, parses the result and saves the user_id it carries.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.model.AnswerDefaultNewInterfaceModel;
import com.weltavia.wheat.model.ParseModel;

/**
 * 游客登录：未登录且本地没有游客 ID 时，向服务器取首题，服务器为新游客分配 user_id（如 "-1234"），
 * 去掉 "-" 后保存为游客 ID。同步请求，需在子线程调用。
 */
public class VisiterLoginUtils {

    public static void visiterLogin(Context context) {
        if (context == null || TryStartToast.isLogin(context)
                || !TextUtils.isEmpty(TryStartToast.getTouristId(context))) {
            return;
        }
        ParseModel model = AnswerDataManager.getDefaultQuestion(context);
        // Only a code of "200" is parsed. Any other code, or a null model, leaves no visitor ID
        // stored, so the next call tries again.
        if (model == null || !"200".equals(model.getCode())) {
            return;
        }
        AnswerDefaultNewInterfaceModel answerModel = ModelUtil.getModel(
                AnswerDefaultNewInterfaceModel.class, model.getResult(), false);
        // An empty or missing user_id is not saved.
        if (answerModel != null && !TextUtils.isEmpty(answerModel.getUser_id())) {
            TryStartToast.saveTouristId(context, answerModel.getUser_id());
        }
    }
}
