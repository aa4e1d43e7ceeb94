/*
 * Converts between text and Base64, turning the text into bytes with the given charset, GB2312 by
 * default.
 */
package cn.calnotra.util;

import java.io.UnsupportedEncodingException;

public class Base64Util {

	public static final String DEFAULT_ENCODE = "gb2312";

	public static String decode(String base64Str) {
		return decode(base64Str, DEFAULT_ENCODE);
	}

	public static String encode(String soureStr) {
		return encode(soureStr, DEFAULT_ENCODE);
	}

	/**
	 * base64解密
	 *
	 * @param base64Str
	 * @param encode
	 * @return
	 */
	public static String decode(String base64Str, String encode) {
		// Stays null for a null input or an unsupported charset, so callers must handle a null
		// result.
		String str = null;
		if (base64Str != null) {
			byte[] b = android.util.Base64.decode(base64Str,
					android.util.Base64.DEFAULT);
			try {
				str = new String(b, encode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * base64加密
	 *
	 * @param soureStr
	 * @param encode
	 * @return
	 */
	public static String encode(String soureStr, String encode) {
		// A null input, or any exception while encoding, gives the empty string instead.
		String str = "";
		if (soureStr == null) {
			return str;
		}
		try {
			byte[] b = soureStr.getBytes(encode);
			str = Base64.encode(b);
		} catch (Exception e) {
		}
		return str;
	}
}
