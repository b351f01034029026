/*
 * Converts strings to and from Base64 and AES/CBC ciphertext, one step at a time or as a chain of
 * steps. The chain is given either as an array or as a decimal number whose digits name the steps
 * (1 is Base64, 2 is AES). getEncodeOrder and getDecodeOrder split that number into the same
 * digits in opposite order, so decoding with 12 undoes encoding with 12.
 */
package com.albetia.utils.tools;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.albetia.utils.tools.base64.BASE64Decoder;
import com.albetia.utils.tools.base64.BASE64Encoder;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Base64Utils {

	/**
	 * base64加密
	 */
	public static final int TYPE_BASE64 = 1;

	/**
	 * AES加密
	 */
	public static final int TYPE_AES = 2;

	/**
	 * AES加密默认的key
	 */
	private static final String DEFAULT_KEY = "YOUR_AES_KEY_HERE";

	/**
	 * AES加密字符串的长度
	 */
	private static final int AES_KEY_LENGTH = 16;

	private final static String tag = Base64Utils.class.getName();

	/**
	 * 加密
	 * 
	 * @param str
	 *            要加密的字符串
	 * @param type
	 *            加密方式
	 * @return
	 */
	public static String encode(String str, int... type) {
		// Only the first vararg counts: any positive value Base64-encodes, zero or a negative
		// leaves str unchanged, and passing no type Base64-encodes. A call with a single int
		// argument binds to encode(String, int) instead, because Java prefers the non-varargs
		// overload.
		if (type != null && type.length > 0) {
			if (type[0] > 0) {
				if (!TextUtils.isEmpty(str)) {
					switch (type[0]) {
					case TYPE_BASE64:
						str = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
						break;

					default:
						str = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
						break;
					}
				}
			}
		} else {
			// 默认使用BASE64方式加密
			if (!TextUtils.isEmpty(str)) {
				str = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
			}
		}
		return str;
	}

	/**
	 * 解密
	 * 
	 * @param str
	 *            要解密的字符串
	 * @param type
	 *            解密的方式
	 * @return
	 */
	public static String decode(String str, int... type) {
		Log.i(tag, "param is===" + str);
		// Makes the same choice as the varargs encode. Malformed Base64 makes Base64.decode throw
		// IllegalArgumentException, which is not caught here.
		if (type != null && type.length > 0) {
			if (type[0] > 0) {
				if (!TextUtils.isEmpty(str)) {
					switch (type[0]) {
					case TYPE_BASE64:
						byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
						str = new String(bytes);
						break;

					default:
						bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
						str = new String(bytes);
						break;
					}
				}
			}
		} else {
			// 默认使用BASE64方式解密
			if (!TextUtils.isEmpty(str)) {
				byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
				str = new String(bytes);
			}
		}
		return str;
	}

	/**
	 * Fixed 16-byte CBC IV; AESEncode and AESDecode must use the same one.
	 */
	private static final byte[] OIV = new byte[] { 0x01, 0x02, 0x03, 0x04,
			0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0f,
			0x10 };

	/**
	 * Returns the Base64 ciphertext with "+" written as "%2b" and line breaks removed. On any
	 * exception it logs and returns the input unchanged.
	 */
	@SuppressLint("TrulyRandom")
	private static String AESEncode(String str, String strKey) {
		try {

			// The key is fitted to exactly 16 bytes: a 5-byte key gets 11 bytes of 0x12 appended,
			// and a longer key is cut off. AESDecode repeats this step exactly, so both sides
			// derive the same key.
			byte[] bkey = strKey.getBytes("UTF-8");

			byte[] bkeyFull = new byte[AES_KEY_LENGTH];

			for (int i = 0; i < AES_KEY_LENGTH; i++) {

				if (i >= bkey.length) {

					bkeyFull[i] = 0x12;

				} else {

					bkeyFull[i] = bkey[i];

				}

			}

			Key ckey = new SecretKeySpec(bkeyFull, "AES");

			Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
			IvParameterSpec iv = new IvParameterSpec(OIV);

			cp.init(Cipher.ENCRYPT_MODE, ckey, iv);

			byte data[] = str.getBytes("UTF-8");

			byte data_1[] = cp.doFinal(data);

			str = new BASE64Encoder().encode(data_1);
			// 解决base64编码不能当做url的那一部分
			str = str.replace("+", "%2b");
			str = str.replace("\r\n", "");
			str = str.replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(tag, "AES加密失败====" + e.getMessage() + "==" + e.getClass());
		}
		return str;
	}

	private static String AESDecode(String str, String strKey) {
		byte[] cipherByte;
		// Undoes AESEncode's "%2b" substitution before the Base64 decoding.
		str = str.replace("%2b", "+");
		try {
			cipherByte = new BASE64Decoder().decodeBuffer(str);

			byte[] bkey = strKey.getBytes("UTF-8");

			byte[] bkeyFull = new byte[AES_KEY_LENGTH];

			for (int i = 0; i < AES_KEY_LENGTH; i++) {

				if (i >= bkey.length) {

					bkeyFull[i] = 0x12;

				} else {

					bkeyFull[i] = bkey[i];

				}

			}

			Key ckey = new SecretKeySpec(bkeyFull, "AES");

			Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");

			IvParameterSpec iv = new IvParameterSpec(OIV);

			cp.init(Cipher.DECRYPT_MODE, ckey, iv);

			byte[] decrypt = cp.doFinal(cipherByte);

			str = new String(decrypt, "UTF-8").replace("", "");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(tag, "AES解密失败===" + e.getMessage() + "===" + e.getClass());
			// Any failure, such as a wrong key or bad padding, yields an empty string rather than
			// the input.
			str = "";
		}
		return str;
	}

	/**
	 * 使用指定方式加密str 
	 * @param str要加密的字符串
	 * @param key AES加密的密钥
	 * @param type 加密顺序
	 * @return
	 */
	public static String encode(String str, String key, int[] type) {
		if (!TextUtils.isEmpty(str)) {
			// Steps run in array order. A null array throws, values other than 1 and 2 (such as 0)
			// are skipped, and a null or empty str is returned as is.
			for (int i : type) {
				switch (i) {
				case TYPE_BASE64:
					str = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
					break;

				case TYPE_AES:
					str = AESEncode(str, key);
					break;
				}
			}
		}
		return str;
	}

	/**
	 * 使用指定方式解密str 
	 * @param str要解密的字符串
	 * @param key AES解密的密钥
	 * @param type 解密顺序
	 * @return
	 */
	public static String decode(String str, String key, int[] type) {
		if (!TextUtils.isEmpty(str)) {
			for (int i : type) {
				switch (i) {
				case TYPE_BASE64:
					str = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
					break;

				case TYPE_AES:
					str = AESDecode(str, key);
					break;
				}
			}
		}
		return str;
	}
	
	/**
	 * 根据type值判断加密顺序
	 * 如1为base64    2为AES加密
	 * 12  代表先base64加密再AES加密
	 * @param str要加密的字符串
	 * @param type要加密的顺序
	 * @return
	 */
	public static String encode(String str, int type)
	{
		// Type 12 becomes {1, 2}: Base64 first, then AES with DEFAULT_KEY.
		return encode(str, DEFAULT_KEY, getEncodeOrder(type));
	}
	
	/**
	 * 根据type值判断解密顺序
	 * @param str
	 * @param type
	 * @return
	 */
	public static String decode(String str, int type)
	{
		// Type 12 becomes {2, 1}: AES decode first, then Base64 decode.
		return decode(str, DEFAULT_KEY, getDecodeOrder(type));
	}
	 
	private static int[] getEncodeOrder(int type)
	{
		int[] encodeTypes = null;
		// Negative types give {0}, and so does 0 through the else branch. No step matches 0, so
		// the string passes through unchanged.
		if (type < 0) {
			encodeTypes = new int[] { 0 };
		} else {
			encodeTypes = new int[(type + "").length()];
			for (int i = 0; i < encodeTypes.length; i++) {
				// Takes digits from the most significant end: for 12, 12 / 10 = 1 and type becomes
				// 2, then 2 / 1 = 2, giving {1, 2}.
				encodeTypes[i] = type / (int) Math.pow(10, encodeTypes.length - i - 1);
				type %= (int) Math.pow(10, encodeTypes.length - i - 1);
			}
		}
		return encodeTypes;
	}
	
	private static int[] getDecodeOrder(int type)
	{		Log.i(tag, "解密的总顺序===" + type);
		int[] decodeTypes = null;
		if (type < 0) {
			decodeTypes = new int[] { 0 };
		} else {
			decodeTypes = new int[(type + "").length()];
			Log.i(tag, "orders length===" + decodeTypes.length);
			// Takes digits from the least significant end: for 12, index 0 gets 12 % 10 = 2 and
			// type becomes 1, then index 1 gets 1, giving {2, 1}.
			for (int i = decodeTypes.length - 1; i > -1; i--) {
				decodeTypes[decodeTypes.length - 1 - i] = type % 10;
				Log.i(tag, "解密的顺序=====" + decodeTypes[decodeTypes.length - 1 - i] + "===index===" + (decodeTypes.length - 1 - i));
				type /= 10;
			}
		}
		return decodeTypes;
	}
}
