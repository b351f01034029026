/*
 * Sends HTTP GET and POST requests and returns the response body as text, encoding parameters and
 * decoding responses through Base64Utils. Each method builds its own DefaultHttpClient with
 * 10-second connect and read timeouts and shuts its connection manager down in finally, so no
 * client outlives a call. The getDataByPostEnstry variants pack all parameters into one JSON-style
 * object with Base64 values and send it, encoded again, as the single form field "para".
 * getDataByPostWithArray does the same with nested arrays in a multipart body. Failures are logged
 * and turned into null, except in getDataByPostWithArray.
 */
package com.albetia.utils.tools;

import android.util.Log;

import com.albetia.utils.model.AbsNameValueModel;
import com.albetia.utils.model.CustomMultipartEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class GetPostUtils {

	public final static String tag = "GetPostUtils";

	/**
	 * 获取get的字符串
	 * 
	 * @param url
	 *            服务器地址
	 * @return
	 */
	public static String getDataByGet(String url) {
		// Returns the body decoded by StreamUtils with the platform charset, or null if the
		// request or the read fails.
		Log.i(tag, "url is===" + url);
		HttpClient httpclient = null;
		InputStream is = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		HttpGet httpget = null;
		String str = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			httpget = new HttpGet(url);
			response = httpclient.execute(httpget);
			entity = response.getEntity();
			is = entity.getContent();
			str = StreamUtils.streamToString(is);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtils.iE(tag, "getDataByGet", e);
		} finally {
			// Runs on success and on failure alike; each call's client is discarded after
			// shutdown.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return str;
	}

	/**
	 * 通过post请求获取服务器响应的结果
	 * 
	 * @param url
	 *            服务器请求地址(不包括参数)
	 * @param param
	 *            参数(参数名：参数值)
	 * @param encodeType
	 *            要加密的顺序 0代表base64加密
	 * @return
	 */
	public static String getDataByPost(String url, Map<String, String> param,
			 int... encodeType) {
		 // Only the first encodeType is used, and Base64Utils.encode(String, int) reads it as a
		 // digit order. With 0, the default, no step matches, so values go out unchanged and the
		 // response comes back as received. With 1 they are Base64-encoded; with 12 they get
		 // Base64 and then AES.
		 int encode=0;
		if (encodeType!=null&&encodeType.length>0) {
			encode=encodeType[0];
		}
		HttpClient httpclient = null;
		InputStream is = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		HttpPost httppost = null;
		String str = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			httppost = new HttpPost(url);
			// A null param map throws here, and the catch turns that into a null result.
			Set<String> keySet = param.keySet();
			Iterator<String> iterator = keySet.iterator();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String key, value;
			NameValuePair nvp = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = param.get(key);
				// Each value is encoded on its own; keys are sent as given.
				nvp = new BasicNameValuePair(key, Base64Utils.encode(value,encode));
				Log.i(tag, "原始参数===key==" + key);
				nvps.add(nvp);
			}
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			response = httpclient.execute(httppost);
			Log.i(tag, "response code==" + response.getStatusLine().getStatusCode());
			entity = response.getEntity();
			is = entity.getContent();
			str = StreamUtils.streamToString(is);
			Log.i(tag, "result is==" + str);
			// The same number decodes the response with the digit order reversed, so the server
			// must answer in the matching encoding.
			str=Base64Utils.decode(str, encode);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtils.iE(tag, "getDataByPost", e);
			str = null;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return str;
	}

	/**
	 * 请求参数的加密拼接到一起 业务数据加密的顺序是base64
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	public static String getDataByPostEnstry(String url, Map<String, String> param) {
		HttpClient httpclient = null;
		InputStream is = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		HttpPost httppost = null;
		String str = null;
		// TYPE_AES is read as the order {2}: the packed object is AES-encrypted with the default
		// key, and the response is AES-decrypted.
		int encodetype=Base64Utils.TYPE_AES;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			httppost = new HttpPost(url);
			Set<String> keySet = param.keySet();
			Iterator<String> iterator = keySet.iterator();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String key, value;
			StringBuilder sb = new StringBuilder();
			// Builds {"k1":"v1","k2":"v2"} with each value Base64-encoded. Base64 text holds no
			// quotes, so the values need no escaping, but the keys are inserted raw.
			sb.append("{");
			NameValuePair nvp = null;
			while (iterator.hasNext()) {
				sb.append("\"");
				key = iterator.next();
				value = param.get(key);
				sb.append(key + "\":\"");
				sb.append(Base64Utils.encode(value,Base64Utils.TYPE_BASE64) + "\"");
				sb.append(",");
			}
			str = sb.toString();
			// Drops the trailing comma. With an empty map this removes the opening brace instead,
			// so the payload becomes just "}".
			str = str.substring(0, str.length() - 1);
			str += "}";
			// The whole object travels as the one form field "para".
			nvp = new BasicNameValuePair("para", Base64Utils.encode(str,encodetype));
			nvps.add(nvp);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			response = httpclient.execute(httppost);
			Log.i(tag, "response code==" + response.getStatusLine().getStatusCode());
			entity = response.getEntity();
			is = entity.getContent();
			str = StreamUtils.streamToString(is);
			Log.i(tag, "result is==" + str);
			// A response that is not valid AES ciphertext decodes to an empty string, because
			// AESDecode swallows the error.
			str=Base64Utils.decode(str, encodetype);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtils.iE(tag, "getDataByPost", e);
			str = null;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return str;
	}
	
	/**
	 * 请求参数的加密拼接到一起 业务数据加密的顺序是base64
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	public static String getDataByPostEnstry(String url, Map<String, String> param, int encodetype) {
		// Works like the two-argument form, except that encodetype is the digit order for the
		// packed object: 2 is AES, 1 is Base64, and 12 is Base64 then AES. The response is decoded
		// with the reversed order.
		HttpClient httpclient = null;
		HttpResponse response = null;
		HttpPost httppost = null;
		String str = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			httppost = new HttpPost(url);
			Set<String> keySet = param.keySet();
			Iterator<String> iterator = keySet.iterator();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String key, value;
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			NameValuePair nvp = null;
			while (iterator.hasNext()) {
				sb.append("\"");
				key = iterator.next();
				value = param.get(key);
				Log.i(tag, "key===" + key);
				sb.append(key + "\":\"");
				sb.append(Base64Utils.encode(value,Base64Utils.TYPE_BASE64) + "\"");
				sb.append(",");
			}
			str = sb.toString();
			str = str.substring(0, str.length() - 1);
			str += "}";
			nvp = new BasicNameValuePair("para", Base64Utils.encode(str,encodetype));
			nvps.add(nvp);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			response = httpclient.execute(httppost);
			Log.i(tag, "response code==" + response.getStatusLine().getStatusCode());
			
			// The body stream is read directly; streamToString closes it after a full read.
			str = StreamUtils.streamToString(response.getEntity().getContent());
			Log.i(tag, "result is==" + str);
			str=Base64Utils.decode(str, encodetype);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtils.iE(tag, "getDataByPost", e);
			str = null;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return str;
	}
	
	/**
	 * 请求参数的加密拼接到一起 业务数据加密的顺序是base64
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	public static String getDataByPostEnstry(String url, Map<String, String> param, boolean isDebug) {
		HttpClient httpclient = null;
		InputStream is = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		HttpPost httppost = null;
		String str = null;
		// Fixed order 12: the Base64-valued object is Base64-encoded, then AES-encrypted. The
		// response is AES-decrypted, then Base64-decoded.
		int encodetype=12;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			httppost = new HttpPost(url);
			Set<String> keySet = param.keySet();
			Iterator<String> iterator = keySet.iterator();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String key, value;
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			NameValuePair nvp = null;
			while (iterator.hasNext()) {
				sb.append("\"");
				key = iterator.next();
				value = param.get(key);
				sb.append(key + "\":\"");
				sb.append(Base64Utils.encode(value,Base64Utils.TYPE_BASE64) + "\"");
				sb.append(",");
			}
			str = sb.toString();
			str = str.substring(0, str.length() - 1);
			str += "}";
			nvp = new BasicNameValuePair("para", Base64Utils.encode(str,encodetype));
			nvps.add(nvp);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			response = httpclient.execute(httppost);
			Log.i(tag, "response code==" + response.getStatusLine().getStatusCode());
			entity = response.getEntity();
			is = entity.getContent();
			str = StreamUtils.streamToString(is);
			Log.i(tag, "result is==" + str);
			str=Base64Utils.decode(str, encodetype);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtils.iE(tag, "getDataByPost", e);
			str = null;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return str;
	}

	/**
	 * 发送带有数组的post请求
	 * 
	 * @param url
	 *            请求的接口地址
	 * @param param
	 *            普通数据key 值的map
	 * @param array
	 *            数据Model
	 * @return
	 */
	public static String getDataByPostWithArray(String url,
			Map<String, String> param, Map<String, List<? extends AbsNameValueModel>> array,
			 int encodetype) {
		String tag="kim";
		// Unlike the other methods, a failure returns an "error===" message with the exception's
		// message and class instead of null.
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {
			// The progress callback ignores the transferred byte counts; the entity carries only
			// the single "para" part.
			CustomMultipartEntity entity = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
						}
					});
			// Builds one object from both maps, e.g. {"a":"<b64 of x>","items":[{"n":"<b64 of
			// v>"}]}. Plain params come first, then each array key as a list holding one object
			// per model, built from that model's name-value pairs, with every value
			// Base64-encoded. If both maps are null or empty, the object is just {}.
			StringBuilder sb=new StringBuilder();
			String key;
			sb.append("{");
			//如果params和array有一个有数据 就拼接数据
			if(param!=null || array!=null){
				//params不为空
				if (param!=null&&!param.isEmpty()) {
					Set<String> keySet = param.keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						key = iterator.next();
						sb.append("\"" + key + "\":\"" + Base64Utils.encode(param.get(key),Base64Utils.TYPE_BASE64)
								+ "\",");
					}
					// Removes the comma after the last param entry.
					sb.deleteCharAt(sb.length() - 1);
				}
				//array数组不为空 拼接数组数据
				if (array!=null&&!array.isEmpty()) {
					// A length over 1 means params were written after "{", so a separating comma
					// is needed.
					if (sb.length() > 1) {
						sb.append(",");
					}
					Set<String> keySet = array.keySet();
					Iterator<String> iterator = keySet.iterator();
					List<? extends AbsNameValueModel> list;
					String key2;
					while (iterator.hasNext()) {
						key2 = iterator.next();
						sb.append("\"" + key2 + "\":[");
						list = array.get(key2);
						if (list != null && list.size() != 0) {
							for (AbsNameValueModel tool : list) {
								List<BasicNameValuePair> list3 = tool.getNameValueList();
								// Models with no pairs add nothing to the list.
								if (list3 == null||list3.size()==0) {
									continue;
								} else {
									sb.append("{");
									for (BasicNameValuePair tool3 : list3) {
										sb.append("\"" + tool3.getName() + "\":\""
												+ Base64Utils.encode(tool3.getValue(),Base64Utils.TYPE_BASE64) + "\",");
									}
									sb.deleteCharAt(sb.length() - 1);
									sb.append("}");
									sb.append(",");
								}
							}
							// Trims the comma after the last object. If every model was empty, the
							// last char is "[" and the list stays empty, giving "key":[].
							if (sb.charAt(sb.length() - 1) == ',') {
								sb.deleteCharAt(sb.length() - 1);
							}
							
						}
						sb.append("],");
					}
					// Removes the comma after the last array.
					sb.deleteCharAt(sb.length() - 1);
				}
			}
			sb.append("}");
			String paramInfo=sb.toString();
			// Order {2}: the full object is AES-encrypted with the default key.
			String param2= Base64Utils.encode(paramInfo,Base64Utils.TYPE_AES);
			Log.i(tag, "param is=="+param2);
			entity.addPart("para", new StringBody(param2));
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost, localContext);
			// The body is read with EntityUtils rather than StreamUtils and returned without
			// decoding.
			result = EntityUtils.toString(response.getEntity());
			Log.i("janedoe", "result is ==" + result);
		} catch (Exception e) {
			e.printStackTrace();
			result = "error===" + e.getMessage() + "==" + e.getClass();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
