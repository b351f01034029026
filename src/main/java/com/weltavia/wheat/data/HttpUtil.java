/*
 * Wraps one OkHttp client for blocking GET and POST calls and packs each reply into a ParseModel
 * holding the status code as a string and the body text. The constructor builds the client. Then
 * get or post runs a request on the calling thread with execute(). Both write their result into
 * the shared model field and return it, so a call that stores no new model returns whatever the
 * last call on this instance stored, or null.
 */
package com.weltavia.wheat.data;

import android.text.TextUtils;

import com.albetia.utils.tools.LoggerUtils;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.PhoneUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络应用接口
 */
public class HttpUtil {

	public static final int CONNECT_TIMEOUT = 60;
	private OkHttpClient okHttpClient;
	private ParseModel model = null;
	/**
	 * 构造方法
	 */
	public HttpUtil() {
		if(okHttpClient == null) {
			// Each instance builds its own client. The full bodies of every request and reply go
			// to HttpLogger, and only the connect timeout is set, to 60 seconds.
			okHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(
					new HttpLoggingInterceptor(new HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY)).connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).build();
		}
	}

	public OkHttpClient getOkHttpClient(){
		return okHttpClient;
	}

	/**
	 * get 请求
	 * @param path 路径
	 * @param bodyPar Headers集合
	 * @return 返回结果
	 */
	public ParseModel get( String path,Map<String,String> bodyPar ) {

		Request.Builder builder = new Request.Builder().url(path);
		if(bodyPar != null) {
			String token = bodyPar.get("token");
			// A map without a "token" key still adds the header, as "Bearer null".
			builder.addHeader("Authorization","Bearer "+token);
		}
		builder.get();
		try {
			Request request = builder.build();
			Response response = okHttpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				model = new ParseModel();
				model.setCode(""+response.code());
				model.setResult(response.body().string());
			} else {
				// A non-2xx reply is closed unread and the model field is left unchanged.
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return model;

	}

	/**
	 * post 请求
	 * @param path 路径
	 * @param bodyJson 请求体JSON
	 * @param header 包含token和tourist_id的集合
	 * @return 返回的最终结果
	 */
	public ParseModel post(String path, String bodyJson, Map<String, String> header)
	{
		Request.Builder builder = new Request.Builder()
				.url(path);
		String token = header.get("token");
		builder.addHeader("Authorization","Bearer "+token);
		builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
		builder.addHeader("Content-Length", String.valueOf(bodyJson.getBytes().length));
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson);

		builder.post(requestBody);
		builder.addHeader("X-Device", PhoneUtils.getPhoneVision());
		String touristId = header.get("tourist_id");
		if(!TextUtils.isEmpty(touristId)) {
			builder.addHeader("X-Tourist-Id", touristId);
		}
		Request request = builder.build();
		try {
			Response response = okHttpClient.newCall(request).execute();
			// Unlike get, any status code, error or not, is stored together with its body.
			model = new ParseModel();
			model.setCode(""+response.code());
			String body = response.body().string();
			LoggerUtils.i("httplog", "body: "+body);
			model.setResult(body);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return model;
	}

}
