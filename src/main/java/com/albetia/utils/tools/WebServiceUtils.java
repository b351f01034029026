/*
 * Sends SOAP 1.1 calls through ksoap2 and returns the reply as a decoded string, as the raw
 * response object, or as the first entry under a DataSet's diffgram node. Each method builds the
 * same envelope with .NET encoding, a 5000 ms HTTP timeout and a SOAP action made from namespace
 * plus method name. Every method returns null instead of throwing when the call, the cast or the
 * decoding fails.
 */
package com.albetia.utils.tools;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtils {

	/** tag*/
	public static final String tag = "WebServiceUtils";
	/**
	 * <p>Title: sendRequest</p>
	 * <p>Description:   使用 SoapObject发送 webservice请求  </p>
	 * @param    request webservice请求对象    interface地址    nameSplace命名空间    methodName方法名称    encryptType加密方式
	 * @return String 返回数据结果
	 */
	public static String sendRequest(SoapObject request,String interfacePath,String nameSplace,String methodName,int ... encryptType) {
		// Without an encryptType argument the decode type is 0; only the first value is used and
		// any further ones are ignored.
		int decodeType=0;
		if (null != encryptType && encryptType.length > 0) {
			decodeType = encryptType[0];
		}
		String result;
		try {
			// 生成调用WebService方法的SoapSerializationEnvelope对象
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = request;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(interfacePath, 5000);
			ht.debug = true;
			// The SOAP action is a plain concatenation, so nameSplace must already end with
			// whatever separator the service expects before the method name.
			ht.call(nameSplace + methodName, soapEnvelope);	
			// The response text goes through Base64Utils.decode with decodeType; a failure here or
			// in the call returns null.
			result = Base64Utils.decode(soapEnvelope.getResponse().toString(), decodeType);
		}
		catch(Exception e) {
			e.printStackTrace();		
			Log.i(tag, methodName + "获取数据异常===" + e.getMessage() + "==" + e.getClass());			
			result = null;
		}		
		return result;
	}
	
	/**
	 * <p>Title: sendRequestObject</p>
	 * <p>Description: 使用 SoapObject发送 webservice请求并返回SoapObject </p>
	 * @param request webservice请求对象    interface地址    nameSplace命名空间    methodName方法名称
	 * @return SoapObject 返回数据结果
	 */
	public static SoapObject sendRequestObject(SoapObject request,String interfacePath,String nameSplace,String methodName) {
		SoapObject result;
		try {
			// 生成调用WebService方法的SoapSerializationEnvelope对象
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = request;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(interfacePath, 5000);
			ht.debug = true;
			ht.call(nameSplace + methodName, soapEnvelope);
			// A null response gives null; a response that is not a SoapObject throws
			// ClassCastException, which is caught and also gives null.
			if(null != soapEnvelope.getResponse()) {
				result = (SoapObject) soapEnvelope.getResponse();
			}else {
				result = null;
			}			
		}catch (Exception e2) {
			e2.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * <p>Title: sendRequestByDataSet</p>
	 * <p>Description: 使用 SoapObject发送 webservice请求并使用Dataset解析工具解析 </p>
	 * @param request webservice请求对象    interface地址    nameSplace命名空间    methodName方法名称
	 * @return SoapObject 返回数据结果
	 */
	public static SoapObject sendRequestByDataSet(SoapObject request,String interfacePath,String nameSplace,String methodName) {
		SoapObject soapObject;
		try {
			// 生成调用WebService方法的SoapSerializationEnvelope对象
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = request;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(interfacePath, 5000);
			ht.debug = true;
			ht.call(nameSplace + methodName, soapEnvelope);
			// 使用DataSet中的diffgram节点解析返回数据
			SoapObject soapRoot = (SoapObject) soapEnvelope.getResponse();
			SoapObject soapChilds = (SoapObject) soapRoot.getProperty("diffgram");

			// An empty diffgram returns null rather than an empty object; otherwise only its first
			// property is returned.
			if(soapChilds.getPropertyCount()==0){
				soapObject = null;
			}else{
				soapObject = (SoapObject) soapChilds.getProperty(0);
			}
		}catch (Exception e2) {
			e2.printStackTrace();
			soapObject = null;
		}
		return soapObject;
	}
}
