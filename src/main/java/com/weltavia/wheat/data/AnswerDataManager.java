/*
 * Static wrappers for the app's backend calls. Most build a fresh parameter map and pass it to
 * postV3. postV3 adds the language, serializes the map to JSON and posts it to NEW_WORD_IP plus a
 * path, with token and tourist id headers from getHeader. Any exception or a null context gives
 * null, so callers check for null before checking the result code. The recording comment and
 * scan-login calls go through GetPostUtil with other base addresses, and the sign calls use a URL
 * the caller supplies. doForWheat starts its own thread and reports a reward on the main looper
 * through the static call field.
 */
package com.weltavia.wheat.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.weltavia.wheat.model.ActivityBean;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.UserSettingModel;
import com.weltavia.wheat.utils.PostBasicInfoManager;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 答题、字典、错题本、生词本、词汇量、排行榜、评论、消息、签到、扫码登录和埋点的接口。
 * 除 doForWheat 外都是同步请求，在调用者的线程中执行（调用者都在子线程中调用）。
 * V3 接口：POST JSON 到 http://wheat.example/V3/控制器/方法，经 HttpUtil 带上 token、设备和游客 id。
 */
public class AnswerDataManager {
    private static final String TAG = AnswerDataManager.class.getSimpleName();

    /**
     * postV3 appends an endpoint path such as "Question/index" to this base.
     */
    public static final String NEW_WORD_IP = "http://wheat.example/V3/";
    public static final String WORD_IP = "http://api.karaoke.example/";
    /**
     * The scan-login calls append "qrcode/", the uuid and a terminal query to this base.
     */
    public static final String LINKER_IP = "http://account.karaoke.example/v1/";

    /**
     * 奖励回调（答题页实现），奖励米数时把数值加到页面上的今日米数
     */
    public static ActivityCallBack call;

    public interface ActivityCallBack {
        void callBack(int rice);
    }

    /**
     * Each request gets its own mutable map, so parameters never leak between calls.
     */
    private static Map<String, String> newParams() {
        return new HashMap<String, String>();
    }

    /**
     * Built on every request, so a login or logout takes effect on the next call without any
     * caching here.
     */
    private static Map<String, String> getHeader(Context context) {
        Map<String, String> header = new HashMap<String, String>();
        String token = UserInfoUtils.getUserToken(context);
        // 未登录时为 null，请求头为 "Bearer null"
        header.put("token", TextUtils.isEmpty(token) ? null : token);
        header.put("tourist_id", UserInfoUtils.getTOURIST_ID(context));
        return header;
    }

    /**
     * V3 接口：POST JSON，返回任意状态码
     */
    private static ParseModel postV3(Context context, String path, Map<String, String> params) {
        // Without a context, neither the language nor the headers can be read, so it returns null
        // before any network work.
        if (context == null) {
            return null;
        }
        // Copies the map before adding "lang", so the caller's map is not modified; a
        // caller-supplied "lang" key would be overwritten.
        Map<String, String> body = new HashMap<String, String>(params);
        body.put("lang", PostBasicInfoManager.getCurrentLanguageTypeString(context));
        try {
            return new HttpUtil().post(NEW_WORD_IP + path, new Gson().toJson(body), getHeader(context));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * 答题 Question
     */

    /**
     * 默认题目（当前分类和级别的下一题）
     */
    public static ParseModel getDefaultQuestion(Context context) {
        // With no parameters, the server picks the question for the user's current category and
        // level.
        return postV3(context, "Question/index", newParams());
    }

    /**
     * Same endpoint as getDefaultQuestion; only the cat_id parameter differs.
     */
    public static ParseModel getDefaultQuestionByChangeCategory(Context context, String cat_id) {
        Map<String, String> params = newParams();
        params.put("cat_id", cat_id);
        return postV3(context, "Question/index", params);
    }

    /**
     * Same endpoint again, this time with only a level parameter.
     */
    public static ParseModel getDefaultQuestionByChangeLevel(Context context, String level) {
        Map<String, String> params = newParams();
        params.put("level", level);
        return postV3(context, "Question/index", params);
    }

    /**
     * 推送的单词
     */
    public static ParseModel getWorldById(Context context, String word_id) {
        Map<String, String> params = newParams();
        params.put("word_id", word_id);
        // Same endpoint again, keyed by word_id alone.
        return postV3(context, "Question/index", params);
    }

    /**
     * @param option_id 所选选项的 id
     */
    public static ParseModel answerQuestion(Context context, String cat_id, String word_id, String option_id) {
        Map<String, String> params = newParams();
        params.put("cat_id", cat_id);
        params.put("word_id", word_id);
        params.put("option_id", option_id);
        return postV3(context, "Question/answer", params);
    }

    public static ParseModel restartQuestion(Context context, String cat_id) {
        Map<String, String> params = newParams();
        params.put("cat_id", cat_id);
        return postV3(context, "Question/restart", params);
    }

    /*
     * 缓存同步：分类、字典、提示
     */

    public static ParseModel getClassList(Context context, String server_time) {
        Map<String, String> params = newParams();
        params.put("server_time", server_time);
        // The category, dictionary and tips lists all use this same single-parameter shape with
        // the caller's server_time.
        return postV3(context, "Category/lists", params);
    }

    public static ParseModel getDictionaryList(Context context, String server_time) {
        Map<String, String> params = newParams();
        params.put("server_time", server_time);
        return postV3(context, "Dictionary/lists", params);
    }

    public static ParseModel getTipsList(Context context, String server_time) {
        Map<String, String> params = newParams();
        params.put("server_time", server_time);
        return postV3(context, "Tips/lists", params);
    }

    /*
     * 查词、生词本 NewWord
     */

    /**
     * 查词：200 为释义，404 返回要打开的字典地址 {url}
     */
    public static ParseModel getDicWordDetail(Context context, String word) {
        Map<String, String> params = newParams();
        params.put("word", word);
        return postV3(context, "Paraphrase/word", params);
    }

    /**
     * 加入生词本
     */
    public static ParseModel addToReview(Context context, String word_id, String word) {
        Map<String, String> params = newParams();
        params.put("word_id", word_id);
        params.put("word", word);
        // Shares the NewWord/add endpoint with addNote; this variant also sends the word text.
        return postV3(context, "NewWord/add", params);
    }

    public static ParseModel addNote(Context context, String word_id) {
        Map<String, String> params = newParams();
        params.put("word_id", word_id);
        return postV3(context, "NewWord/add", params);
    }

    public static ParseModel getReviewList(Context context, String page) {
        Map<String, String> params = newParams();
        params.put("page", page);
        return postV3(context, "NewWord/lists", params);
    }

    public static ParseModel removeFromReviewList(Context context, String word_id) {
        Map<String, String> params = newParams();
        params.put("word_id", word_id);
        return postV3(context, "NewWord/remove", params);
    }

    public static ParseModel deleteAllReviews(Context context) {
        return postV3(context, "NewWord/removeAll", newParams());
    }

    /*
     * 词汇量 Vocabulary
     */

    public static ParseModel getDicWord(Context context) {
        return postV3(context, "Vocabulary/getuservocabulary", newParams());
    }

    public static ParseModel clearDicWord(Context context, String cat_id) {
        Map<String, String> params = newParams();
        params.put("cat_id", cat_id);
        return postV3(context, "Vocabulary/clear", params);
    }

    /*
     * 错题本 WrongQuestion
     */

    public static ParseModel getNoteBookList(Context context, String page) {
        Map<String, String> params = newParams();
        params.put("page", page);
        return postV3(context, "WrongQuestion/lists", params);
    }

    public static ParseModel deleteNoteBookListWord(Context context, String word_id, String word) {
        Map<String, String> params = newParams();
        params.put("word_id", word_id);
        params.put("word", word);
        return postV3(context, "WrongQuestion/remove", params);
    }

    public static ParseModel deleteAllNoteBookListWord(Context context, String tourist_id) {
        Map<String, String> params = newParams();
        // A null tourist id is sent as an empty string instead of being left out.
        params.put("tourist_id", tourist_id == null ? "" : tourist_id);
        return postV3(context, "WrongQuestion/removeAll", params);
    }

    /**
     * 错题重做：取该词的题目
     *
     * @param type 可为 null
     */
    public static ParseModel getNotebookQuestion(Context context, String word_id, String type) {
        Map<String, String> params = newParams();
        params.put("word_id", word_id);
        // When type is null, the key is left out of the body entirely rather than sent with a null
        // value.
        if (type != null) {
            params.put("type", type);
        }
        return postV3(context, "WrongQuestion/redo", params);
    }

    /**
     * 错题作答，返回结果和下一题
     */
    public static ParseModel getNotebookNextQuestion(Context context, String word_id, String option_id) {
        Map<String, String> params = newParams();
        params.put("word_id", word_id);
        params.put("option_id", option_id);
        return postV3(context, "WrongQuestion/answer", params);
    }

    /**
     * 设置答对后自动移出错题本："1" 开启，"-1" 关闭
     */
    public static ParseModel noteBookSetAutoDelete(Context context, String value) {
        // Delegates to UserDataManager with the setting key, so this class does not post it
        // itself.
        return UserDataManager.getSettingData(context, value, "auto_remove_wrong_question");
    }

    /**
     * 从服务器同步用户设置到登录缓存（仅登录用户）
     */
    public static void getSettingData(Context context) {
        if (context == null || !UserInfoUtils.isLogin(context)) {
            return;
        }
        ParseModel model = postV3(context, "Setting/lists", newParams());
        // A failed or non-200 response leaves the cached settings untouched.
        if (model == null || !"200".equals(model.getCode())) {
            return;
        }
        UserSettingModel setting = ModelUtil.getModel(UserSettingModel.class, model.getResult(), false);
        // 五项都有值时才写入，缓存登录信息时会逐项读取
        if (setting == null || setting.getAuto_remove_wrong_question() == null
                || setting.getSpeech_accent() == null || setting.getSpeech_auto_play() == null
                || setting.getUser_show_category_name() == null || setting.getUser_show_today_rice() == null) {
            return;
        }
        // Read-modify-write of the cached login object; when nothing is cached, the fetched
        // settings are dropped.
        LoginModel loginModel = UserInfoUtils.getCacheLoginUserInfo(context);
        if (loginModel != null) {
            loginModel.setSetting(setting);
            UserInfoUtils.saveCacheLoginUserInfo(context, loginModel);
        }
    }

    /*
     * 排行榜 Count
     */

    /**
     * @param event_text "1" 时返回活动文案
     * @param type       today/month/year/all
     */
    public static ParseModel getRankList(Context context, String event_text, String type, int page) {
        Map<String, String> params = newParams();
        params.put("event_text", event_text);
        params.put("type", type);
        // The int page is turned into text by concatenation; for example, 2 becomes "2".
        params.put("page", "" + page);
        return postV3(context, "Count/rank", params);
    }

    /**
     * @param user_id 为空时取当前用户（或游客）自己的数据
     */
    public static ParseModel getRankInfo(Context context, String user_id) {
        Map<String, String> params = newParams();
        // A null user_id is sent as an empty string, which the server treats as the current user.
        params.put("user_id", user_id == null ? "" : user_id);
        return postV3(context, "Count/getusercount", params);
    }

    /*
     * 评论 Comment
     */

    public static ParseModel getComment(Context context, String page) {
        Map<String, String> params = newParams();
        params.put("page", page);
        return postV3(context, "Comment/lists", params);
    }

    public static ParseModel getCommentDetail(Context context, String id) {
        Map<String, String> params = newParams();
        params.put("id", id);
        return postV3(context, "Comment/detail", params);
    }

    public static ParseModel getChildrenCommentDetail(Context context, String page, String id) {
        Map<String, String> params = newParams();
        params.put("page", page);
        params.put("id", id);
        return postV3(context, "Comment/children", params);
    }

    /**
     * 发表评论或回复
     *
     * @param pid "0" 为新评论，否则为回复的评论 id
     */
    public static ParseModel commitComment(Context context, String content, String pid) {
        Map<String, String> params = newParams();
        params.put("content", content);
        params.put("pid", pid);
        return postV3(context, "Comment/submit", params);
    }

    /**
     * 修改评论
     *
     * @param id 被修改的评论 id
     */
    public static ParseModel getChildrenCommentDetailUpdate(Context context, String content, String id) {
        Map<String, String> params = newParams();
        params.put("content", content);
        params.put("id", id);
        return postV3(context, "Comment/update", params);
    }

    public static ParseModel deleteCommentDeatil(Context context, String id) {
        Map<String, String> params = newParams();
        params.put("id", id);
        return postV3(context, "Comment/del", params);
    }

    public static ParseModel pariseCommentDeatil(Context context, String id) {
        Map<String, String> params = newParams();
        params.put("id", id);
        return postV3(context, "Comment/parise", params);
    }

    public static ParseModel removePariseCommentDeatil(Context context, String id) {
        Map<String, String> params = newParams();
        params.put("id", id);
        // Uses the same endpoint as pariseCommentDeatil; the extra cancel=1 turns the like into an
        // unlike.
        params.put("cancel", "1");
        return postV3(context, "Comment/parise", params);
    }

    /**
     * 我的评论
     */
    public static ParseModel getCommentsData(Context context) {
        return postV3(context, "Comment/my", newParams());
    }

    /*
     * 录音评论（K 歌接口，与 MusicDataManager 相同的方式）
     */

    public static ParseModel getRecordCommentDetail(Context context, String id) {
        Map<String, String> params = newParams();
        params.put("id", id);
        // These record endpoints use WORD_IP through GetPostUtil, so postV3's "lang" field and
        // getHeader are not applied.
        return GetPostUtil.getDataByPostInsideNormalInfo(context, WORD_IP + "Interface/KtvRecord/commentDetail", params);
    }

    public static ParseModel getRecordChildrenCommentDetail(Context context, String page, String id) {
        Map<String, String> params = newParams();
        params.put("page", page);
        params.put("id", id);
        return GetPostUtil.getDataByPostInsideNormalInfo(context, WORD_IP + "Interface/KtvRecord/commentChildren", params);
    }

    public static ParseModel deleteRecordCommentDeatil(Context context, String id) {
        Map<String, String> params = newParams();
        params.put("id", id);
        return GetPostUtil.getDataByPostInsideNormalInfo(context, WORD_IP + "Interface/KtvRecord/deleteComment", params);
    }

    /*
     * 消息 Message
     */

    public static ParseModel getMessageCount(Context context) {
        return postV3(context, "Message/count", newParams());
    }

    /**
     * @param type "1" 回复，"2" 点赞
     */
    public static ParseModel getMessageData(Context context, String type) {
        Map<String, String> params = newParams();
        params.put("type", type);
        // The page is fixed at "1", so only the first page of messages is fetched.
        params.put("page", "1");
        return postV3(context, "Message/lists", params);
    }

    /*
     * 签到（地址由调用者给出）
     */

    public static ParseModel getSignData(String url, Context context) {
        try {
            // A GET to the caller's URL with the same headers as postV3; any exception gives null.
            return new HttpUtil().get(url, getHeader(context));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ParseModel postSignData(String url, Context context) {
        try {
            // Posts an empty JSON object, because the URL alone identifies the action.
            return new HttpUtil().post(url, "{}", getHeader(context));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * 扫码登录：校验二维码，确认登录，成功为 204
     */

    public static ParseModel vilidata(Context context, String uuid) {
        // The uuid is placed in the path, and the raw token is handed to GetPostUtil rather than
        // the header map.
        return GetPostUtil.getDataByGet(LINKER_IP + "qrcode/" + uuid + "?terminal=wheat",
                UserInfoUtils.getUserToken(context));
    }

    public static ParseModel auth(Context context, String uuid) {
        Map<String, String> params = newParams();
        params.put("action", "confirm");
        // Confirmation is a PUT to the same qrcode address as vilidata, with action=confirm.
        return GetPostUtil.getDataByPut(LINKER_IP + "qrcode/" + uuid + "?terminal=wheat", params,
                UserInfoUtils.getUserToken(context));
    }

    /*
     * 埋点与奖励
     */

    /**
     * 上报用户行为（如 "Comment-submit"），在新线程中执行，仅登录用户；
     * 服务器奖励米数时提示并加到答题页的今日米数
     */
    public static void doForWheat(Context context, final String action) {
        // Returns before starting a thread for a null context, an empty action or a user who is
        // not logged in.
        if (context == null || TextUtils.isEmpty(action) || !UserInfoUtils.isLogin(context)) {
            return;
        }
        // The application context is captured so the background thread does not hold on to an
        // activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = newParams();
                params.put("action", action);
                ParseModel model = postV3(appContext, "Activity/doForWheat", params);
                // Failures are only logged, because no caller waits for this result.
                if (model == null || !"200".equals(model.getCode())) {
                    Log.i(TAG, "doForWheat " + action + " failed");
                    return;
                }
                final ActivityBean bean = ModelUtil.getModel(ActivityBean.class, model.getResult(), false);
                // No toast appears without both a message and a nonzero rice amount; for example,
                // rice "0" stops here.
                if (bean == null || TextUtils.isEmpty(bean.message) || TextUtils.isEmpty(bean.rice)
                        || "0".equals(bean.rice)) {
                    return;
                }
                // The stored IS_HAVE_ACTIVITY flag can switch reward toasts off for this user.
                if (!UserInfoUtils.getUserBooleanInfo(appContext, UserInfoUtils.IS_HAVE_ACTIVITY,
                        UserInfoUtils.DEFAULT_IS_HAVE_ACTIVITY)) {
                    return;
                }
                // The toast and callback must run on the main thread, so the work is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The static call field is read when this runnable runs, so the callback
                        // registered at that moment receives the rice.
                        ToastUtils.getInstance().showToast(appContext, bean.message, true, call, bean.rice);
                    }
                });
            }
        }).start();
    }
}
