/*
 * Runs blocking HTTP requests through one lazily built OkHttp client and wraps each outcome in a
 * ParseModel. Each public method builds a Request (form, JSON or plain GET, optionally with a
 * Bearer token via newBuilder) and passes it to execute. execute sends it, reads the whole body as
 * a string and closes the response. A malformed URL and an I/O failure both come back as null, so
 * callers must tell null (no response) apart from a model whose code is an error status.
 */
package com.weltavia.wheat.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.PhoneUtils;
import com.weltavia.wheat.utils.PostBasicInfoManager;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 同步的 GET/POST/PUT 请求（在调用者的线程中执行，不能在主线程调用）。
 * 返回 ParseModel：code 为 HTTP 状态码，result 为返回内容；没有拿到响应（网络异常）时返回 null。
 */
public class GetPostUtil {
    private static final String TAG = "GetPostUtil";

    /**
     * Seconds, applied separately to connect, read and write, so one request can take longer than
     * 10 seconds in total.
     */
    public static final int TIME_OUT = 10;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 正在进行中的请求标识，用于去重（答题、排行榜等）
     */
    public static List<String> urls = Collections.synchronizedList(new ArrayList<String>());

    private static OkHttpClient client;

    /**
     * Builds the client on first use; synchronized so concurrent first calls from worker threads
     * create only one instance and share its connection pool.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 执行请求，任何状态码都返回给调用者
     */
    private static ParseModel execute(Request request) {
        Log.i(TAG, request.method() + " " + request.url());
        Response response = null;
        try {
            // Blocks the calling thread until a response arrives or a timeout or I/O error throws.
            response = getClient().newCall(request).execute();
            ParseModel model = new ParseModel();
            model.setCode("" + response.code());
            ResponseBody body = response.body();
            // string() reads the entire body into memory and must run before the finally block
            // closes the response; a missing body is stored as an empty string.
            model.setResult(body != null ? body.string() : "");
            Log.i(TAG, "response code==" + response.code());
            return model;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing releases the connection even when reading the body threw.
            if (response != null) {
                response.close();
            }
        }
    }

    private static FormBody buildForm(Map<String, String> param) {
        FormBody.Builder builder = new FormBody.Builder();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                // Entries with a null key are dropped and a null value is sent as an empty field,
                // e.g. {a=null} is sent as a=.
                if (entry.getKey() == null) {
                    continue;
                }
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    private static Request.Builder newBuilder(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        // A null token adds no header, but an empty string would still add "Bearer " with nothing
        // after it, so callers holding a possibly empty token pass null, as
        // getDataByPostInsideNormalInfo does.
        if (token != null) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        return builder;
    }

    /**
     * POST 表单（application/x-www-form-urlencoded，UTF-8）
     */
    public static ParseModel getDataByPost(String url, Map<String, String> param) {
        try {
            Request request = new Request.Builder().url(url).post(buildForm(param)).build();
            return execute(request);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POST 表单，并附带公共参数：用户 id、token、游客 id、语言、应用类型和接口版本
     */
    public static ParseModel getDataByPostInsideNormalInfo(Context context, String url, Map<String, String> param) {
        Map<String, String> parames = new HashMap<String, String>();
        String userId = UserInfoUtils.getUserID(context);
        String token = UserInfoUtils.getUserToken(context);
        String touristId = UserInfoUtils.getTOURIST_ID(context);
        // With no user id, the tourist id is sent with a leading minus, e.g. tourist id 57 gives
        // user_id "-57"; with neither id, user_id is empty.
        if (TextUtils.isEmpty(userId)) {
            userId = TextUtils.isEmpty(touristId) ? "" : "-" + touristId;
        }
        parames.put("user_id", userId);
        parames.put("token", token == null ? "" : token);
        parames.put("tourist_id", touristId == null ? "" : touristId);
        parames.put("lang", PostBasicInfoManager.getCurrentLanguageTypeString(context));
        parames.put("_app", "2");
        parames.put("interface_version", PostBasicInfoManager.getCurrentInterfaceVersionString());
        if (param != null) {
            // 调用者给出的参数优先
            parames.putAll(param);
        }
        try {
            // The token goes in the form as token and, only when non-empty, also in the
            // Authorization header; X-Tourist-Id is likewise added only when a tourist id exists.
            Request.Builder builder = newBuilder(url, TextUtils.isEmpty(token) ? null : token);
            if (!TextUtils.isEmpty(touristId)) {
                builder.addHeader("X-Tourist-Id", touristId);
            }
            builder.addHeader("X-Device", PhoneUtils.getPhoneVision());
            return execute(builder.post(buildForm(parames)).build());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ParseModel getDataByGet(String url) {
        return getDataByGet(url, null);
    }

    /**
     * GET，token 不为 null 时带上 Authorization: Bearer token
     */
    public static ParseModel getDataByGet(String url, String token) {
        try {
            return execute(newBuilder(url, token).get().build());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linker 接口的 GET（返回 JSON）
     */
    public static ParseModel getDataByGetLinker(String url) {
        try {
            Request request = new Request.Builder().url(url)
                    .addHeader("Accept", "application/json")
                    .get().build();
            return execute(request);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ParseModel getDataByPut(String url, Map<String, String> param) {
        return getDataByPut(url, param, null);
    }

    /**
     * PUT 表单，token 不为 null 时带上 Authorization: Bearer token
     */
    public static ParseModel getDataByPut(String url, Map<String, String> param, String token) {
        try {
            return execute(newBuilder(url, token).put(buildForm(param)).build());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PUT JSON，所有值都作为字符串
     */
    public static ParseModel getDataByPutModel(String url, Map<String, String> param, String token) {
        return putJson(url, param, token, false);
    }

    /**
     * PUT JSON，整数形式的值作为数字发送（如 gender 为 1/2）
     */
    public static ParseModel getDataByPutModelWithInteger(String url, Map<String, String> param, String token) {
        return putJson(url, param, token, true);
    }

    /**
     * Builds a flat JSON object from the map. With withInteger, the pattern allows an optional
     * minus and 1 to 9 digits so Integer.valueOf cannot overflow: "2" becomes 2, "-15" becomes
     * -15, "007" becomes 7, while "1234567890", "1.5" and "+3" stay strings. A null value is
     * written as JSON null.
     */
    private static ParseModel putJson(String url, Map<String, String> param, String token, boolean withInteger) {
        JsonObject object = new JsonObject();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                String value = entry.getValue();
                if (withInteger && value != null && value.matches("-?\\d{1,9}")) {
                    object.addProperty(entry.getKey(), Integer.valueOf(value));
                } else {
                    object.addProperty(entry.getKey(), value);
                }
            }
        }
        try {
            RequestBody body = RequestBody.create(JSON, object.toString());
            return execute(newBuilder(url, token).put(body).build());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
