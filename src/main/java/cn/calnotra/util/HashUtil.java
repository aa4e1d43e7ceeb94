/*
 * Hex MD5 of a string's bytes in a caller-chosen charset, so the same text can hash differently
 * under different charsets.
 */
package cn.calnotra.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串摘要（UcappUtil 与网页 JS 交互的数据校验）
 */
public class HashUtil {

	/**
	 * 字符串按 charset 取字节后的 MD5，32位小写十六进制，例如 toMD5("abc", "GBK") 为
	 * 900150983cd24fb0d6963f7d28e17f72；字符串为 null 时按空串计算，字符集不支持时返回 null
	 */
	public static String toMD5(String str, String charset) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes(charset));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : bytes) {
				// Each byte gives two digits, high nibble first; masking with 0xf after the shift
				// removes sign extension, so byte 0x9c yields "9" then "c".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
