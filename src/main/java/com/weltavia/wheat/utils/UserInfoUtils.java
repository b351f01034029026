/*
 * Keeps the app's user state in one private SharedPreferences file: the logged-in user's profile
 * as JSON, cached server JSON for categories, dictionaries, tips and vocabulary, and assorted
 * string and boolean settings. Each profile getter re-reads and parses the stored login JSON, and
 * each profile update reads the model, changes one field and writes it back through
 * saveCacheLoginUserInfo(Context, LoginModel), which also re-derives several boolean settings from
 * the model's setting block. Every cache save parses the incoming JSON first and persists it only
 * when ModelUtil returns a model; otherwise it logs and keeps the old value. The category,
 * dictionary and tips readers fall back to built-in default JSON when nothing is stored, then pick
 * the zh_cn or en_us list by LanguageManager.isZh. resetUserInfo blanks the tourist id, the
 * vocabulary cache, six setting flags and the login cache.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltavia.wheat.data.JsonUtils;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.db.DBManager;
import com.weltavia.wheat.model.AreaPhoneListModel;
import com.weltavia.wheat.model.ClassListModel;
import com.weltavia.wheat.model.ClassModel;
import com.weltavia.wheat.model.ClassTopListModel;
import com.weltavia.wheat.model.DictionaryItemModel;
import com.weltavia.wheat.model.DictionaryModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.TipsInfo;
import com.weltavia.wheat.model.TipsModel;
import com.weltavia.wheat.model.VocabularyCurveDataModel;
import com.weltavia.wheat.model.VocabularyModel;

import java.util.ArrayList;

/**
 * 针对用户信息的存储：主要使用于SharedPreferences，较小的数据量、较简单的数据类型
 */
public class UserInfoUtils {

    /**
     * Log tag for the error messages written when a cache save rejects its input.
     */
    private static final String TAG = UserInfoUtils.class.getSimpleName();
    /**
     * Name of the single preferences file that every method here reads and writes; changing it
     * would leave all previously stored values behind in the old file.
     */
    private static final String CONFIG_NAME = "WordWheat";

    public static final String LAST_USER_INFO = "last_user_info";
    public static final String LAST_INPUT_COMMENT = "last_input_comment";
    /**
     * Read by getTOURIST_ID and blanked by resetUserInfo; in this class a non-empty value can only
     * be written through the generic saveUserInfo.
     */
    public static final String TOURIST_ID = "tourist_id";
    /**
     * Holds the whole login model as JSON; clearCacheLoginUserInfo stores an empty string here
     * instead of removing the key.
     */
    public static final String LOGIN_USER_INFO_CACHE = "login_user_info_cache";

    public static final String VOCABULARY_CACHE = "vocabulary_cache";

    /**
     * Opens the file by name on every call; Android caches the SharedPreferences instance per
     * name, so repeated calls reuse one in-memory copy rather than reloading the file.
     */
    private static SharedPreferences getSharedPreferences(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Returns a new Editor each time, so each caller's changes are committed on their own; callers
     * here use commit(), which writes to disk synchronously before returning.
     */
    private static SharedPreferences.Editor getEditor(Context mContext) {
        return getSharedPreferences(mContext).edit();
    }

    /**
     * Login state is derived only from a non-empty user id in the cached login JSON. The null
     * check on the context comes first because every other path here calls getSharedPreferences on
     * the context and would throw on null.
     */
    public static boolean isLogin(Context mContext){
        if( mContext == null || TextUtils.isEmpty(getUserID(mContext))){
            return false;
        }else{
            return true;
        }
    }

    /*
    Login Info
     */
    public static String getUserID(Context context){
        // Each profile getter below follows this pattern: parse the full stored login JSON, return
        // one field, or "" when no model was parsed. A caller reading five fields therefore parses
        // the JSON five times.
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getId();
        }
        return "";
    }

    /**
     * The token comes from the same cached login JSON as the id, so it is present exactly as long
     * as that cache holds a parsable model.
     */
    public static String getUserToken(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getToken();
        }
        return "";
    }

    public static String getUserPhoneCode(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getPhone_code();
        }
        return "";
    }

    /**
     * Read-modify-write of one profile field. When no login model is cached the new value is
     * silently dropped. The write goes through the LoginModel overload, so the derived boolean
     * settings are rewritten from the model's setting block as well.
     */
    public static void updateUserPhoneCode(Context context, String newCode){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setPhone_code(newCode);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    public static String getUserPhone(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getPhone();
        }
        return "";
    }

    /**
     * Same read-modify-write pattern as updateUserPhoneCode; nothing is stored when no login model
     * is cached.
     */
    public static void updateUserPhone(Context context, String newPhone){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setPhone(newPhone);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    public static String getUserLinker(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getLinker();
        }
        return "";
    }

    public static void updateUserLinker(Context context, String newLinker){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setLinker(newLinker);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    public static String getUserEmail(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getEmail();
        }
        return "";
    }

    public static void updateUserEmail(Context context, String newEmail){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setEmail(newEmail);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    public static String getUserGender(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getGender();
        }
        return "";
    }

    /**
     * Gender is kept as the string the model holds; no mapping or validation happens here.
     */
    public static void updateUserGender(Context context, String newGender){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setGender(newGender);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    public static String getUserBirthday(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getBirthday();
        }
        return "";
    }

    public static void updateUserBirthday(Context context, String newBirth){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setBirthday(newBirth);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    /**
     * Converts the stored string form of the area-code id to an int before the lookup. Empty input
     * returns "" without touching the database; a non-numeric value such as "abc" makes
     * Integer.parseInt throw, the stack trace is printed, and "" is returned.
     */
    public static String getCityNameByPhoneCode(Context context, String phoneCodeStr){
        int phoneCodeId;
        if( TextUtils.isEmpty(phoneCodeStr) ){
            return "";
        } else {
            try {
                phoneCodeId = Integer.parseInt(phoneCodeStr);
            }catch(Exception e){
                e.printStackTrace();
                return "";
            }
        }
        return getCityNameByPhoneCode(context, phoneCodeId);
    }

    /**
     * 根据电话区号服务器ID拿城市名字
     */
    public static String getCityNameByPhoneCode(Context context, int phoneCodeId){
        // Loads the area-code list from DBManager on every call and scans it linearly, returning
        // the country name of the first entry whose phone code equals the id. The result is ""
        // when the list is null or no entry matches.
        ArrayList<AreaPhoneListModel> phoneList = DBManager.getInstance(context).getAreaPhoneList(context, true);
        if(phoneList != null){
            for(AreaPhoneListModel areaPhone : phoneList){
                if( areaPhone.getPhone_code() == phoneCodeId ){
                    return areaPhone.getCountry_name();
                }
            }
        }
        return "";
    }

    public static String getUserNickName(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getNickname();
        }
        return "";
    }

    /**
     * Nickname changes go through the full login-model rewrite, like every other profile update
     * here.
     */
    public static void updateUserNickName(Context context, String name){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setNickname(name);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    public static String getUserImage(Context context){
        LoginModel loginModel = getCacheLoginUserInfo(context);
        if( loginModel != null){
            return loginModel.getAvatar();
        }
        return "";
    }

    public static void updateUserImage(Context context, String avater){
        LoginModel loginModel = getCacheLoginUserInfo( context );
        if( loginModel != null){
            loginModel.setAvatar(avater);
            saveCacheLoginUserInfo(context, loginModel);
        }
    }

    /**
     * 拿游客ID
     */
    public static String getTOURIST_ID(Context context) {
        // Returns "" when the key was never written or after resetUserInfo has blanked it.
        return getSharedPreferences(context).getString(TOURIST_ID, "");
    }

    /**
     * Unlike most string reads here, the language switch defaults to "0" when the key is absent,
     * not to "".
     */
    public static final String SWITCH_LANGUAGE = "switch_lang";
    public static String getLocalSwitchLangInfo(Context context) {
        String loginInfoStr = getSharedPreferences(context).getString(SWITCH_LANGUAGE, "0");
        return loginInfoStr;
    }
    public static void updateLocalSwitchLangInfo(Context context, String value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(SWITCH_LANGUAGE, value);
        edit.commit();
    }

    /**
     * Generic string read with "" as the default; the key is the caller's, so it can reach any key
     * in this file, including the cache keys declared below.
     */
    public static String getUserInfo(Context context, String param) {
        return getSharedPreferences(context).getString(param, "");
    }

    /**
     * Generic string write committed synchronously; writing one of the JSON cache keys this way
     * skips the parse check that the dedicated save methods do.
     */
    public static void saveUserInfo(Context context, String key, String value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(key, value);
        edit.commit();
    }

    /** 重置用户信息
     */
    public static void resetUserInfo(Context mContext) {
        // Opens the same file directly instead of through getEditor. Each step commits on its own:
        // one write here, one for vocabulary, six for settings and one for login. A failure part
        // way through therefore leaves a partial reset. The category, dictionary and tips caches,
        // the language switch, AUTO_DELETE_ERROR_WORD and IS_HAVE_ACTIVITY are not touched.
        SharedPreferences sp = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEd = sp.edit();
        spEd.putString(UserInfoUtils.TOURIST_ID, "");
        spEd.commit();
        clearCacheVocabularyInfo(mContext);
        clearAllSettingInfo(mContext);
        clearCacheLoginUserInfo(mContext);
    }

    /* Boolean data Cache */
    public static boolean getUserBooleanInfo(Context mContext, String parm, boolean dftValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(mContext);
        return sharedPreferences.getBoolean(parm, dftValue);
    }

    public static boolean getUserBooleanInfo(Context context, String param) {
        return getSharedPreferences(context).getBoolean(param, false);
    }

    public static boolean getUserBooleanInfoTrue(Context context, String param) {
        return getSharedPreferences(context).getBoolean(param, true);
    }

    /**
     * Boolean counterpart of saveUserInfo; clearAllSettingInfo and the login save use it for every
     * derived flag.
     */
    public static void saveUserBooleanInfo(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putBoolean(key, value);
        edit.commit();
    }

    /*
    Class Cache Info
     */
    public static final String FIRST = "first";

    public static final String LANGUAGECHECK = "languagecheck";

    // language
    public static final String LANGUAGE_INFO = "language";
    /**
     * Language types are stored as the strings "1" and "2", not as numbers; Chinese ("2") is the
     * default.
     */
    public static final String LANGUAGE_TYPE_ENGLISH = "1";
    public static final String LANGUAGE_TYPE_CHINESE = "2";
    public static final String DEFAULT_LANGUAGE = LANGUAGE_TYPE_CHINESE;

    // 栏目分类信息
    public static final String CLASS_CACHE = "class_cache";
    public static final String CLASS_RADIO = "tab";

    // 缓存未更新前的默认分类
    public static final String DEFAULT_CLASS_CACHE = "{\"zh_cn\":[{\"id\":213,\"name\":\"\\u8bcd\\u9891\",\"sub_category\":[{\"id\":-2,\"name\":\"\\u5168\\u90e8\"},{\"id\":215,\"name\":\"\\u6700\\u5e38\\u75281000\"},{\"id\":216,\"name\":\"1001\\u52302000\"},{\"id\":217,\"name\":\"2001\\u52303000\"},{\"id\":218,\"name\":\"3001\\u52304000\"},{\"id\":219,\"name\":\"4001\\u52305000\"},{\"id\":220,\"name\":\"5001\\u52306000\"},{\"id\":221,\"name\":\"6001\\u52307000\"},{\"id\":222,\"name\":\"7001\\u52308000\"},{\"id\":223,\"name\":\"8001\\u52309000\"},{\"id\":224,\"name\":\"9001\\u523010000\"},{\"id\":225,\"name\":\"10001\\u523012000\"},{\"id\":226,\"name\":\"12001\\u523014000\"},{\"id\":227,\"name\":\"14001\\u523016000\"},{\"id\":238,\"name\":\"16001\\u523018000\"},{\"id\":228,\"name\":\"18001\\u523020000+\"}]},{\"id\":212,\"name\":\"\\u8003\\u8bd5\",\"sub_category\":[{\"id\":34,\"name\":\"\\u9ad8\\u8003\"},{\"id\":3,\"name\":\"\\u6210\\u4eba\\u5b66\\u4f4d\"},{\"id\":176,\"name\":\"\\u56db\\u7ea7\"},{\"id\":184,\"name\":\"\\u516d\\u7ea7\"},{\"id\":180,\"name\":\"\\u8003\\u7814\"},{\"id\":231,\"name\":\"\\u4e13\\u56db\"},{\"id\":230,\"name\":\"\\u4e13\\u516b\"},{\"id\":232,\"name\":\"\\u6258\\u4e1a\"},{\"id\":130,\"name\":\"\\u8ba1\\u7b97\\u673a\"},{\"id\":178,\"name\":\"\\u96c5\\u601d\"},{\"id\":182,\"name\":\"\\u6258\\u798f\"},{\"id\":234,\"name\":\"SSAT\"},{\"id\":233,\"name\":\"SAT\"},{\"id\":235,\"name\":\"ACT\"},{\"id\":209,\"name\":\"GRE\"},{\"id\":27,\"name\":\"GMAT\"}]},{\"id\":214,\"name\":\"\\u66f4\\u591a\",\"sub_category\":[{\"id\":236,\"name\":\"\\u65b0\\u6982\\u5ff5\"},{\"id\":237,\"name\":\"\\u50b2\\u6162\\u4e0e\\u504f\\u89c1\"},{\"id\":148,\"name\":\"\\u4e00\\u5343\\u96f6\\u4e00\\u591c\"},{\"id\":239,\"name\":\"\\u54c8\\u5229\\u6ce2\\u7279\\u5168\\u96c6\"},{\"id\":240,\"name\":\"\\u767d\\u9cb8\"},{\"id\":241,\"name\":\"\\u96fe\\u90fd\\u5b64\\u513f\"},{\"id\":242,\"name\":\"\\u4e09\\u4f53\"},{\"id\":243,\"name\":\"\\u767e\\u5e74\\u5b64\\u72ec\"},{\"id\":244,\"name\":\"\\u8ffd\\u98ce\\u7b5d\\u7684\\u4eba\"},{\"id\":245,\"name\":\"\\u66ae\\u5149\\u4e4b\\u57ce\"},{\"id\":246,\"name\":\"\\u5c11\\u5e74Pi\\u7684\\u5947\\u5e7b\\u6f02\\u6d41\"},{\"id\":247,\"name\":\"\\u53cc\\u57ce\\u8bb0\"},{\"id\":248,\"name\":\"1Q84\"},{\"id\":249,\"name\":\"\\u7eb3\\u5c3c\\u4e9a\\u4f20\\u5947\\u5168\\u96c6\"},{\"id\":250,\"name\":\"\\u5fb7\\u4f2f\\u5bb6\\u7684\\u82d4\\u4e1d\"},{\"id\":251,\"name\":\"\\u91d1\\u94f6\\u5c9b\"},{\"id\":252,\"name\":\"\\u53f2\\u8482\\u592b\\u00b7\\u4e54\\u5e03\\u65af\\u4f20\"},{\"id\":253,\"name\":\"\\u8001\\u53cb\\u8bb0\\u5168\\u96c6\"}]}],\"en_us\":[{\"id\":213,\"name\":\"Frequency\",\"sub_category\":[{\"id\":-2,\"name\":\"All\"},{\"id\":215,\"name\":\"Top 1000\"},{\"id\":216,\"name\":\"1001 to 2000\"},{\"id\":217,\"name\":\"2001 to 3000\"},{\"id\":218,\"name\":\"3001 to 4000\"},{\"id\":219,\"name\":\"4001 to 5000\"},{\"id\":220,\"name\":\"5001 to 6000\"},{\"id\":221,\"name\":\"6001 to 7000\"},{\"id\":222,\"name\":\"7001 to 8000\"},{\"id\":223,\"name\":\"8001 to 9000\"},{\"id\":224,\"name\":\"9001 to 10000\"},{\"id\":225,\"name\":\"10001 to 12000\"},{\"id\":226,\"name\":\"12001 to 14000\"},{\"id\":227,\"name\":\"14001 to 16000\"},{\"id\":238,\"name\":\"16001 to 18000\"},{\"id\":228,\"name\":\"18001 to 20000+\"}]},{\"id\":212,\"name\":\"Tests\",\"sub_category\":[{\"id\":178,\"name\":\"IELTS\"},{\"id\":182,\"name\":\"TOEFL\"},{\"id\":234,\"name\":\"SSAT\"},{\"id\":233,\"name\":\"SAT\"},{\"id\":235,\"name\":\"ACT\"},{\"id\":209,\"name\":\"GRE\"},{\"id\":27,\"name\":\"GMAT\"}]},{\"id\":214,\"name\":\"More\",\"sub_category\":[{\"id\":236,\"name\":\"New Concept English\"},{\"id\":237,\"name\":\"Pride and Prejudice\"},{\"id\":148,\"name\":\"One Thousand and One Nights\"},{\"id\":239,\"name\":\"Harry Potter\"},{\"id\":240,\"name\":\"Moby Dick\"},{\"id\":241,\"name\":\"Oliver Twist\"},{\"id\":242,\"name\":\"The Three Body Problem\"},{\"id\":243,\"name\":\"One Hundred Years of Solitude\"},{\"id\":244,\"name\":\"The Kite Runner\"},{\"id\":245,\"name\":\"Twilight\"},{\"id\":246,\"name\":\"Life of Pi\"},{\"id\":247,\"name\":\"A Tale of Two Cities\"},{\"id\":248,\"name\":\"1Q84 \"},{\"id\":249,\"name\":\"The Chronicles of Narnia\"},{\"id\":250,\"name\":\"Tess of the D'Urbervilles\"},{\"id\":251,\"name\":\"Treasure Island\"},{\"id\":252,\"name\":\"Steve Jobs\"},{\"id\":253,\"name\":\"Friends\"}]}],\"server_time\":1494669531}";
    //Default All导航欄的分类
    public static ClassModel getCacheClassInfo(Context context) {
        // Parses either the stored category JSON or the built-in default. The result is whatever
        // ModelUtil returns; the readers below treat null as no data.
        String classInfoStr = getCacheClassStringInfo(context);
        return ModelUtil.getModel(ClassModel.class, classInfoStr, false);
    }
    public static String getCacheClassStringInfo(Context context) {
        // The built-in default applies only when the key is absent. Because saveCacheClassInfo
        // refuses input that does not parse, any stored value was parsable when it was written.
        String classInfoStr = getSharedPreferences(context).getString(CLASS_CACHE, DEFAULT_CLASS_CACHE);
        return classInfoStr;
    }
    public static void saveCacheClassInfo(Context context, String jsonResult) {
        // Validates before persisting. If a server reply does not map to ClassModel, the raw text
        // is logged and the previous value is kept, so readers keep seeing the last good
        // categories or the built-in default.
        ClassModel classModel = ModelUtil.getModel(ClassModel.class, jsonResult, false);
        if(classModel == null) {
            Logger.e(TAG, "saveCacheClassInfo with error value: " + jsonResult);
            return;
        }

        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(CLASS_CACHE, jsonResult);
        edit.commit();
    }
    public static ArrayList<ClassTopListModel> getCacheTopClassInfo(Context context) {
        ClassModel classModel = getCacheClassInfo(context);
        if(classModel == null) {
            return null;
        } else {
            // Chooses the top-level list by locale: Chinese gets zh_cn, and every other locale
            // gets en_us.
            return LanguageManager.isZh(context) ? classModel.getZh_cn() : classModel.getEn_us();
        }
    }
    /**
     * Returns the sub_category list of the first top entry whose id equals topClassId. It returns
     * null when there is no category data or no id matches, so callers must handle null.
     */
    public static ArrayList<ClassListModel> getCacheSubCategoryInfo(Context context, String topClassId) {
        ArrayList<ClassTopListModel> tops = getCacheTopClassInfo(context);
        if(tops != null) {
            for (ClassTopListModel model : tops) {
                if (model.getId().equals(topClassId)) {
                    return model.getSub_category();
                }
            }
        }
        return null;
    }

    // DictionaryModel
    public static final String DICTIONARY_CACHE = "dictionary_cache";
    public static final String DEFAULT_DICTIONARY_CACHE = "{\"zh_cn\":[{\"name\":\"360\",\"icon\":\"http://images.wordsite.example/freerice/app/360.png?2017051201\",\"url\":\"https://www.so.com/s?q=keyword\"},{\"name\":\"\\u8c37\\u6b4c\",\"icon\":\"http://images.wordsite.example/freerice/app/google.png?2017051201\",\"url\":\"http://translate.google.cn/#en/zh-CN/keyword\"}],\"en_us\":[{\"name\":\"Oxford\",\"icon\":\"http://images.wordsite.example/freerice/app/Oxford.png?2017051201\",\"url\":\"https://en.oxforddictionaries.com/definition/keyword\"},{\"name\":\"Google\",\"icon\":\"http://images.wordsite.example/freerice/app/google.png?2017051201\",\"url\":\"http://translate.google.com/m/translate?hl=en#auto/en/keyword\"},{\"name\":\"FreeDictionary\",\"icon\":\"http://images.wordsite.example/freerice/app/freedict.png?2017051201\",\"url\":\"http://www.thefreedictionary.com/keyword\"},{\"name\":\"Dictionary.com\",\"icon\":\"http://images.wordsite.example/freerice/app/dict.png?2017051201\",\"url\":\"http://www.dictionary.com/browse/keyword\"}],\"server_time\":1494737819}";
    /**
     * The dictionary cache works like the category cache: a stored JSON string, a built-in default
     * when the key is absent, and a parse through ModelUtil on every read.
     */
    public static DictionaryModel getCacheDictionaryInfo(Context context) {
        String classInfoStr = getDictionaryStringInfo(context);
        return ModelUtil.getModel(DictionaryModel.class, classInfoStr, false);
    }
    public static String getDictionaryStringInfo(Context context) {
        String classInfoStr = getSharedPreferences(context).getString(DICTIONARY_CACHE, DEFAULT_DICTIONARY_CACHE);
        return classInfoStr;
    }
    /**
     * Persists the dictionary JSON only when it parses as a DictionaryModel; on failure the input
     * is logged and the old value stays.
     */
    public static void saveCacheDictionaryInfo(Context context, String jsonResult) {
        DictionaryModel dictionaryModel = ModelUtil.getModel(DictionaryModel.class, jsonResult, false);
        if(dictionaryModel == null) {
            Logger.e(TAG, "saveCacheDictionaryInfo with error value: " + jsonResult);
            return;
        }

        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(DICTIONARY_CACHE, jsonResult);
        edit.commit();
    }
    /**
     * Returns the dictionary entries for the current language, or null when the cached JSON gave
     * no model.
     */
    public static ArrayList<DictionaryItemModel> getCacheDictionaryItemInfo(Context context) {
        DictionaryModel dictionaryModel = getCacheDictionaryInfo(context);
        if(dictionaryModel == null) {
            return null;
        } else {
            return LanguageManager.isZh(context) ? dictionaryModel.getZh_cn() : dictionaryModel.getEn_us();
        }
    }

    // TipsModel
    //Tips data
    public static final String TIPS_CACHE = "tips_cache";
    public static final String DEFAULT_TIPS_CACHE = "{\"zh_cn\":[{\"id\":\"1\",\"title\":\"\\u7b54\\u9898\\u9875\\u957f\\u6309\\u5587\\u53ed\\u81ea\\u52a8\\u53d1\\u97f3\\uff0c\\u518d\\u957f\\u6309\\u624b\\u52a8\\u53d1\\u97f3\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=1\"},{\"id\":\"2\",\"title\":\"\\u957f\\u6309\\u9009\\u9879\\u67e5\\u91ca\\u4e49\\uff0c\\u5176\\u4ed6\\u5730\\u65b9\\u5355\\u51fb\\u67e5\\u91ca\\u4e49\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=2\"},{\"id\":\"3\",\"title\":\"\\u70b9\\u641c\\u7d22\\u6846\\u5de6\\u7aef\\u7b26\\u53f7\\u5207\\u6362\\u8bcd\\u5178\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=3\"},{\"id\":\"4\",\"title\":\"\\u70b9 +\\u52a0\\u5165\\u751f\\u8bcd\\u672c\\u4ee5\\u5907\\u590d\\u4e60\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=4\"},{\"id\":\"5\",\"title\":\"\\u70b9\\u590d\\u4e60\\u91cd\\u505a\\u9519\\u9898\\u6216\\u590d\\u4e60\\u751f\\u8bcd\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=5\"},{\"id\":\"6\",\"title\":\"\\u5927\\u90fd\\u53ef\\u4ee5\\u5de6\\u53f3\\u6ed1\\u6307\\u7ffb\\u9875\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=6\"},{\"id\":\"7\",\"title\":\"\\u8fd1\\u4e49\\u8bcd\\u4e0b\\u9762\\u7684\\u5c0f\\u7bad\\u5934\\u53ef\\u5c55\\u5f00\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=7\"},{\"id\":\"8\",\"title\":\"\\u70b9\\u8bcd\\u6c47\\u91cf\\u770b\\u589e\\u957f\\u56fe\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=8\"}],\"en_us\":[{\"id\":\"1\",\"title\":\"Hold [:speaker:]to activate auto pronunciation, repeat to return to manual\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=1\"},{\"id\":\"2\",\"title\":\"Hold any of the multiple choices, or just touch any word elsewhere to look it up\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=2\"},{\"id\":\"3\",\"title\":\"Click the symbol on the left of search box to change dictionary\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=3\"},{\"id\":\"4\",\"title\":\"Click + Add to Review to work on it later\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=4\"},{\"id\":\"5\",\"title\":\"Click Review to redo the wrong ones or review the new words added\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=5\"},{\"id\":\"6\",\"title\":\"Move forward or backward quickly by swiping left or right\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=6\"},{\"id\":\"7\",\"title\":\"Click the little arrow under synonyms to see them all\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=7\"},{\"id\":\"8\",\"title\":\"Click Vocab to look at your vocabulary growth chart\",\"url\":\"https://app.wordsite.example/Webapp/tips/detail?id=8\"}],\"server_time\":1496848078,\"right_icon\":\"https://static.wordsite.example/rice/tips/img/tips_img.png\",\"speaker_icon\":\"https://cdn.wordsite.example/freerice/imgs/Tips/speaker.png\"}";
    /**
     * The tips cache repeats the category pattern with TipsModel and its own built-in default.
     */
    public static TipsModel getCacheTipsInfo(Context context) {
        String classInfoStr = getTipsStringInfo(context);
        return ModelUtil.getModel(TipsModel.class, classInfoStr, false);
    }
    public static String getTipsStringInfo(Context context) {
        String classInfoStr = getSharedPreferences(context).getString(TIPS_CACHE, DEFAULT_TIPS_CACHE);
        return classInfoStr;
    }
    /**
     * Persists tips JSON only after it parses as a TipsModel, so a bad reply never replaces the
     * last good tips.
     */
    public static void saveCacheTipsInfo(Context context, String jsonResult) {
        TipsModel tipsModel = ModelUtil.getModel(TipsModel.class, jsonResult, false);
        if(tipsModel == null) {
            Logger.e(TAG, "saveCacheTipsInfo with error value: " + jsonResult);
            return;
        }

        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(TIPS_CACHE, jsonResult);
        edit.commit();
    }
    /**
     * Picks the zh_cn or en_us tips list by LanguageManager.isZh; null when no model was parsed.
     */
    public static ArrayList<TipsInfo> getCacheTipsItemInfo(Context context) {
        TipsModel tipsModel = getCacheTipsInfo(context);
        if(tipsModel == null) {
            return null;
        } else {
            return LanguageManager.isZh(context) ? tipsModel.getZh_cn() : tipsModel.getEn_us();
        }
    }

    // VocabularyCache
    public static VocabularyModel getCacheVocabularyInfo(Context context) {
        // The vocabulary cache has no built-in default, so the JSON handed to ModelUtil is "" both
        // before the first save and after a clear.
        String vocabularyInfoStr = getVocabularyStringInfo(context);
        return ModelUtil.getModel(VocabularyModel.class, vocabularyInfoStr, false);
    }
    public static String getVocabularyStringInfo(Context context) {
        String vocabularyInfoStr = getSharedPreferences(context).getString(VOCABULARY_CACHE, "");
        return vocabularyInfoStr;
    }
    /**
     * Same parse-then-store check as the other caches, keyed by VOCABULARY_CACHE.
     */
    public static void saveCacheVocabularyInfo(Context context, String jsonResult) {
        VocabularyModel vocabularyModel = ModelUtil.getModel(VocabularyModel.class, jsonResult, false);
        if(vocabularyModel == null) {
            Logger.e(TAG, "saveCacheVocabularyInfo with error value: " + jsonResult);
            return;
        }

        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(VOCABULARY_CACHE, jsonResult);
        edit.commit();
    }
    // 1.置空；2.vocabulary=0
    public static void clearCacheVocabularyInfo(Context context) {
        // Writes an empty string rather than removing the key, which reads back the same as a key
        // that was never set.
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(VOCABULARY_CACHE, "");
        edit.commit();
    }
    /**
     * Zeroes every curve point but keeps the rest of the model. Example: curve vocabulary values
     * "120" and "340" become "0" and "0". The model is then re-serialized with JsonUtils and saved
     * through saveCacheVocabularyInfo, which parses it again before writing. Nothing is written
     * when no model or no curve data exists.
     */
    public static void restartCacheVacabularyInfo(Context context) {
        VocabularyModel vocabularyModel = getCacheVocabularyInfo(context);
        if(vocabularyModel != null && vocabularyModel.getVocabulary_curve_data() != null) {
            for(VocabularyCurveDataModel curve : vocabularyModel.getVocabulary_curve_data()) {
                curve.setVocabulary("0");
            }
            saveCacheVocabularyInfo(context, JsonUtils.objectToJson(vocabularyModel));
        }
    }

    /**
     * The stored key strings, not the constant names, are what persist on the device; changing any
     * of these values would lose users' existing settings. CHECK_CATEGORY is stored as
     * "check_chtegory".
     */
    public static final String CHECK_TODAY        = "check_today";
    public static final String CHECK_CATEGORY     = "check_chtegory";
    public static final String CAT_ID             = "cat_id";
    public static final String CAT_NAME           = "cat_name";
    public static final String IS_HAVE_ACTIVITY = "is_have_activity";
    public static final String CHECK_TIPS = "check_tips";
    public static final String CHECK_SPEACK  = "check_speack";
    public static final String  AUTO_DELETE_ERROR_WORD = "auto_delete_error_word";
    public static final String CHECK_DOUBLE_PLAY = "check_double_play";
    public static final String AUTO_PLAY_VOICE = "auto_play_voice";

    /**
     * Stored under "class_radio"; this is a different key from CLASS_RADIO above, whose value is
     * "tab".
     */
    public static final String CLASS_TOP_ID = "class_radio";
    public static final String CLASS_TYPE = "class_type";

    /**
     * Every boolean setting defaults to false; clearAllSettingInfo writes these values back.
     */
    public static final boolean DEFAULT_CHECK_CATEGORY = false;
    public static final boolean DEFAULT_AUTO_PLAY_VOICE = false;
    public static final boolean DEFAULT_CHECK_TIPS = false;
    public static final boolean DEFAULT_CHECK_TODAY = false;
    public static final boolean DEFAULT_CHECK_DOUBLE_PLAY = false;
    public static final boolean DEFAULT_CHECK_SPEACK = false;
    public static final boolean DEFAULT_AUTO_DELETE_ERROR_WORD = false;
    public static final boolean DEFAULT_IS_HAVE_ACTIVITY = false;

    /**
     * Resets six flags with six separate commits. AUTO_DELETE_ERROR_WORD and IS_HAVE_ACTIVITY keep
     * their current values.
     */
    public static void clearAllSettingInfo(Context context) {
        saveUserBooleanInfo(context, AUTO_PLAY_VOICE, DEFAULT_AUTO_PLAY_VOICE);
        saveUserBooleanInfo(context, CHECK_SPEACK, DEFAULT_CHECK_SPEACK);
        saveUserBooleanInfo(context, CHECK_TIPS, DEFAULT_CHECK_TIPS);
        saveUserBooleanInfo(context, CHECK_CATEGORY, DEFAULT_CHECK_CATEGORY);
        saveUserBooleanInfo(context, CHECK_TODAY, DEFAULT_CHECK_TODAY);
        saveUserBooleanInfo(context, CHECK_DOUBLE_PLAY, DEFAULT_CHECK_DOUBLE_PLAY);
    }

    /*
    Login Cache Info
     */
    public static LoginModel getCacheLoginUserInfo(Context context) {
        // Single source for every profile getter and update above; it parses the stored login JSON
        // on each call.
        String loginInfoStr = getLoginUserStringInfo(context);
        return ModelUtil.getModel(LoginModel.class, loginInfoStr, false);
    }
    public static String getLoginUserStringInfo(Context context) {
        String loginInfoStr = getSharedPreferences(context).getString(LOGIN_USER_INFO_CACHE, "");
        return loginInfoStr;
    }
    public static void saveCacheLoginUserInfo(Context context, String jsonResult) {
        // Parses before storing, so an unparsable login reply leaves the existing login cache
        // unchanged.
        LoginModel loginModel = ModelUtil.getModel(LoginModel.class, jsonResult, false);
        if(loginModel == null) {
            // the value may hold the user token, so it is not logged
            Logger.e(TAG, "saveCacheLoginUserInfo with error value");
            return;
        }

        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(LOGIN_USER_INFO_CACHE, jsonResult);
        edit.commit();
    }
    /**
     * Serializes the model and stores it through the string overload, which parses it once more.
     * Then, if the model has a setting block, it maps the server's setting strings onto local
     * boolean flags. Those flags are written even when the string overload rejected the JSON.
     */
    public static void saveCacheLoginUserInfo(Context context, LoginModel loginModel) {
        if(loginModel != null){
            saveCacheLoginUserInfo(context, JsonUtils.objectToJson(loginModel));

            // Category and today flags accept "true" or "1"; speech accent and auto-remove accept
            // only "1"; any other string stores false.
            if( loginModel.getSetting() != null) {
                String tempValue = loginModel.getSetting().getUser_show_category_name();
                UserInfoUtils.saveUserBooleanInfo(context, UserInfoUtils.CHECK_CATEGORY
                        , tempValue.equals("true") || tempValue.equals("1") ? true : false);

                tempValue = loginModel.getSetting().getUser_show_today_rice();
                UserInfoUtils.saveUserBooleanInfo(context, UserInfoUtils.CHECK_TODAY
                        , tempValue.equals("true") || tempValue.equals("1") ? true : false);

                tempValue = loginModel.getSetting().getSpeech_accent();
                UserInfoUtils.saveUserBooleanInfo(context, UserInfoUtils.CHECK_SPEACK,
                        tempValue.equals("1") ? true : false);

                tempValue = loginModel.getSetting().getAuto_remove_wrong_question();
                UserInfoUtils.saveUserBooleanInfo(context, UserInfoUtils.AUTO_DELETE_ERROR_WORD,
                        tempValue.equals("1") ? true : false);

                // speech_auto_play carries two flags. For example, "2" sets AUTO_PLAY_VOICE and
                // CHECK_DOUBLE_PLAY to true, "1" sets only AUTO_PLAY_VOICE, and "0" clears both.
                tempValue = loginModel.getSetting().getSpeech_auto_play();
                //自动发音、双次发音
                UserInfoUtils.saveUserBooleanInfo(context, UserInfoUtils.AUTO_PLAY_VOICE,
                        tempValue.equals("1") || tempValue.equals("2") ? true : false);

                UserInfoUtils.saveUserBooleanInfo(context, UserInfoUtils.CHECK_DOUBLE_PLAY,
                        tempValue.equals("2") ? true : false);
            }
        }
    }
    /**
     * After this the login JSON reads back as "", the same as for a user who never logged in; the
     * derived setting flags are left as they were.
     */
    public static void clearCacheLoginUserInfo(Context context) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(LOGIN_USER_INFO_CACHE, "");
        edit.commit();
    }
}
