/*
 * Base64-encodes bytes or strings as one line with no line breaks (NO_WRAP); null input gives an
 * empty string.
 */
package cn.calnotra.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编码（文件名、离线文件字段等），不换行。
 * 字符串默认按 gb2312 取字节，与 Base64Util.decode 的默认字符集一致。
 */
public class Base64 {

	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static String encode(String str) {
		return encode(str, Base64Util.DEFAULT_ENCODE);
	}

	/**
	 * 按指定字符集取字节后编码，字符集不支持时返回空串
	 */
	public static String encode(String str, String charset) {
		if (str == null) {
			return "";
		}
		try {
			// Bytes are taken in the given charset first, so the same text encodes differently
			// under different charsets.
			return encode(str.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
