/*
 * Builds account, login, SMS, profile, update and settings requests. uploadHeadImage alone talks
 * to the server itself: it posts a multipart body with Apache HttpClient and returns the raw reply
 * text. Every other method fills a new string map (or builds a query) and hands it with a URL to
 * one GetPostUtil helper, using POST, PUT, GET or one of the PUT model variants, and returns that
 * helper's ParseModel. Where a bearer token is needed, it is passed to the helper as a separate
 * argument. The phone login, code login, registration, SMS and password-reset calls read the
 * current language from PostBasicInfoManager and append it as the lang query value.
 */
package com.weltavia.wheat.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.PostBasicInfoManager;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class UserDataManager {
    private static final String TAG = UserDataManager.class.getName();

    /**
     * Returns the server's reply body as text, or null if building the parts, reading the file or
     * the request throws; any exception is only printed. The body has a "uid" string part and an
     * "upload_file" part read from file_path, and the token goes in an Authorization Bearer
     * header.
     */
    public static String uploadHeadImage(String user_id, String file_path, String token) {
        String serverResponse = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        String url = "http://account.karaoke.example/v1/users/" + user_id + "avatar";
        // The user id is concatenated into the path, so id 42 gives a path ending in
        // /users/42/avatar.
        HttpPost httpPost = new HttpPost("http://account.karaoke.example/v1/users/" + user_id + "/avatar");

        try {
            List<Part> parts = new ArrayList<Part>();
            StringPart user_id_part = new StringPart("uid", user_id);
            parts.add(user_id_part);
            File f = new File(file_path);
            FilePart file_part = new FilePart("upload_file", f);
            parts.add(file_part);
            // The multipart entity takes an array, so the list is copied into one sized to match.
            Part[] part_array = new Part[parts.size()];
            parts.toArray(part_array);
            MultipartEntity multipartContent = new MultipartEntity(part_array);
            httpPost.setEntity(multipartContent);
            httpPost.setHeader("Authorization", "Bearer " + token);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            serverResponse = EntityUtils.toString(response.getEntity());
            Log.i(TAG, "serverResponse==" + serverResponse);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the connections of the client created
            // for this call.
            httpClient.getConnectionManager().shutdown();
        }
        return serverResponse;

    }

    /**
     * Sends user_id and tourist_id together through the Context-taking POST helper.
     */
    public static ParseModel synUserInfo(Context context, String userId, String touristId) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("user_id", userId);
        parames.put("tourist_id", touristId);
        ParseModel result = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/Main/loadTouristData", parames);
        return result;
    }

    /**
     * Credentials go in the form map, while terminal and lang go in the query string.
     */
    public static ParseModel login(Context context, String phone_code, String username, String password) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", phone_code);
        parames.put("username", username);
        parames.put("password", password);
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPost("https://account.karaoke.example/v1/auth?terminal=wheat&lang=" + lang, parames);
        return result;
    }

    /**
     * The avater argument is sent under the key "avatar". This variant uses the oauth method and
     * sends no language.
     */
    public static ParseModel loginByThirdParty(String platform_name, String open_id, String avater, String nickname) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("platform_name", platform_name);
        parames.put("open_id", open_id);
        parames.put("avatar", avater);
        parames.put("nickname", nickname);
        ParseModel result = GetPostUtil.getDataByPost("http://account.karaoke.example/v1/auth?method=oauth&terminal=wheat", parames);
        return result;
    }

    /**
     * Sends phone, password and verify_code, with lang appended like login.
     */
    public static ParseModel register(Context context, String phone_code, String phone, String password, String verify_code) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", phone_code);
        parames.put("phone", phone);
        parames.put("verify_code", verify_code);
        parames.put("password", password);
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPost("https://account.karaoke.example/v1/users?terminal=wheat&lang=" + lang, parames);
        return result;
    }

    /**
     * Takes no Context and sends no lang; the four contact fields are sent as given.
     */
    public static ParseModel complain(String phone_code, String phone, String email, String name) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", phone_code);
        parames.put("phone", phone);
        parames.put("email", email);
        parames.put("name", name);
        ParseModel result = GetPostUtil.getDataByPost("http://account.karaoke.example/v1/complain?access_token=YOUR_ACCESS_TOKEN", parames);
        return result;
    }

    /**
     * The four sendSms methods build the same request and differ only in the purpose value:
     * change_password here, then register, verify_login and change_phone. mobile_code is sent as
     * phone_code and tel as phone.
     */
    public static ParseModel sendSmsResetPassword(Context context, String tel, String mobile_code) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", mobile_code);
        parames.put("phone", tel);
        parames.put("purpose", "change_password");
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPost("http://account.karaoke.example/v1/sms?lang=" + lang, parames);
        return result;
    }

    public static ParseModel sendSmsNew(Context context, String tel, String mobile_code) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", mobile_code);
        parames.put("phone", tel);
        parames.put("purpose", "register");
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPost("http://account.karaoke.example/v1/sms?lang=" + lang, parames);
        return result;
    }

    public static ParseModel sendSmsLoginWithCode(Context context, String tel, String mobile_code) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", mobile_code);
        parames.put("phone", tel);
        parames.put("purpose", "verify_login");
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPost("http://account.karaoke.example/v1/sms?lang=" + lang, parames);
        return result;
    }

    public static ParseModel sendSmsChangePhone(Context context, String tel, String mobile_code) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", mobile_code);
        parames.put("phone", tel);
        parames.put("purpose", "change_phone");
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPost("http://account.karaoke.example/v1/sms?lang=" + lang, parames);
        return result;
    }

    /**
     * Nickname and linker updates use getDataByPut with the token, while gender and birthday use
     * getDataByPutModel with profile embedded in the query.
     */
    public static ParseModel editNickName(String id, String nickname, String token) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("nickname", nickname);
        ParseModel result = GetPostUtil.getDataByPut("http://account.karaoke.example/v1/users/" + id + "?from=2&access_token=YOUR_ACCESS_TOKEN", parames, token);
        return result;
    }


    public static ParseModel editSex(String id, String gender, String token) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("gender", gender);
        ParseModel result = GetPostUtil.getDataByPutModel("http://account.karaoke.example/v1/users/" + id + "?embed=profile&from=2", parames, token);
        return result;
    }

    /**
     * Same request as editSex, but through getDataByPutModelWithInteger. gender is still passed in
     * as a String, and any conversion is left to that helper.
     */
    public static ParseModel editSexWithInteger(String id, String gender, String token) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("gender", gender);
        ParseModel result = GetPostUtil.getDataByPutModelWithInteger("http://account.karaoke.example/v1/users/" + id + "?embed=profile&from=2", parames, token);
        return result;
    }

    public static ParseModel editBirthday(String id, String birthday, String token) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("birthday", birthday);
        ParseModel result = GetPostUtil.getDataByPutModel("http://account.karaoke.example/v1/users/" + id + "?embed=profile&from=2", parames, token);
        return result;
    }

    public static ParseModel setLinkers(String id, String linker, String token) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("linker", linker);
        ParseModel result = GetPostUtil.getDataByPut("http://account.karaoke.example/v1/users/" + id + "?from=2&access_token=YOUR_ACCESS_TOKEN", parames, token);
        return result;
    }

    /**
     * Email binding goes to its own sub-path of the user resource, with the token.
     */
    public static ParseModel bindEmail(String id, String email, String token) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("email", email);
        ParseModel result = GetPostUtil.getDataByPut("http://account.karaoke.example/v1/users/" + id + "/email", parames, token);
        return result;
    }

    /**
     * Password reset uses the PUT helper without a token; the verification code is sent as
     * verify_code.
     */
    public static ParseModel resetPsw(Context context, String phone_code, String phone, String password, String code) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", phone_code);
        parames.put("phone", phone);
        parames.put("password", password);
        parames.put("verify_code", code);
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPut("https://account.karaoke.example/v1/users/password?terminal=wheat&lang=" + lang, parames);
        return result;
    }

    /**
     * editTel sends no verification code and no token. editTelNew adds verify_code and the token
     * and targets the mobile sub-path.
     */
    public static ParseModel editTel(String id, String phone_code, String phone) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", phone_code);
        parames.put("phone", phone);
        ParseModel result = GetPostUtil.getDataByPut("http://account.karaoke.example/v1/users/" + id + "?access_token=YOUR_ACCESS_TOKEN", parames);
        return result;
    }

    public static ParseModel editTelNew(String id, String phone_code, String phone, String verify_code, String token) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", phone_code);
        parames.put("phone", phone);
        parames.put("verify_code", verify_code);
        ParseModel result = GetPostUtil.getDataByPut("http://account.karaoke.example/v1/users/" + id + "/mobile?from=2&access_token=YOUR_ACCESS_TOKEN", parames, token);
        return result;
    }

    /**
     * Reads one user's profile with a GET that carries the token.
     */
    public static ParseModel users(String id, String token) {
        ParseModel result = GetPostUtil.getDataByGet("http://account.karaoke.example/v1/users/" + id + "?embed=profile", token);
        return result;
    }

    /**
     * Code login: the same phone fields as sendSmsLoginWithCode plus verify_code, with the
     * verify_code method in the query.
     */
    public static ParseModel loginWithCode(Context context, String mobile, String mobile_code, String code) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("phone_code", mobile_code);
        parames.put("phone", mobile);
        parames.put("verify_code", code);
        String lang = PostBasicInfoManager.getCurrentLanguageTypeString(context);
        ParseModel result = GetPostUtil.getDataByPost("http://account.karaoke.example/v1/auth?method=verify_code&terminal=wheat&lang=" + lang, parames);
        return result;
    }

    /**
     * Sends the version with "_app" = "2" to the update check on the api host; checkUpdateNew
     * below queries the account host instead.
     */
    public static ParseModel checkUpdate(String user_id, String verison) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("version", verison);
        parames.put("_app", "2");
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/Update/check", parames);
        return model;
    }

    /**
     * Any other language value, including none stored, takes the else branch, because the literal
     * is the receiver of equals. verison and ConstantParam.updateId are concatenated into the URL
     * without encoding.
     */
    public static  ParseModel checkUpdateNew(Context context,String verison){
        ParseModel model;
        // 语言设置为 "1" 时请求英文版本信息
        if("1".equals(UserInfoUtils.getUserInfo(context,"language"))){
            model = GetPostUtil.getDataByGetLinker("http://account.karaoke.example/v1/app/"+ConstantParam.updateId+"/version?old_version="+verison+"&lang=en-us");
        }else{
            model = GetPostUtil.getDataByGetLinker("http://account.karaoke.example/v1/app/"+ConstantParam.updateId+"/version?old_version="+verison);
        }

        return model;
    }


    /**
     * Uri.encode escapes the keyword before it is appended, so "a b&c" becomes a%20b%26c and
     * cannot add extra query parameters.
     */
    public static ParseModel getSearchList(String keyword) {
        ParseModel model = null;
        String pare = "?access_token=YOUR_ACCESS_TOKEN&keyword=" + Uri.encode(keyword);
        model = GetPostUtil.getDataByGet("http://account.karaoke.example/v1/users/search" + pare);
        return model;
    }

    /**
     * Note the mapping: option is sent as "value" and value as "key", through the Context path.
     */
    public static ParseModel getSettingData(Context context, String option, String value) {
        ParseModel model = null;
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("key", value);
        parames.put("value", option);
        model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/Setting/update", parames);
        return model;
    }
}
