/*
 * Packs a string into a reversible, self-checking form and unpacks it. Encoding Base64-encodes the
 * GBK text, appends the MD5 of the input and one random letter A–Z, then reverses the whole
 * string. Decoding reverses it back, splits the parts and returns null when the digest does not
 * match. Every step prints its intermediate value to standard output.
 */
package cn.calnotra.util;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 这里不需要做算法加解密，只需要做base64和一次md5
 *
 */
public class UcappUtil {

	public static final String ENCODE = "GBK";
	
	public static String encodeString(String srcString) {
		/** 异或位 */
		char xorChars[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
				'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
				'W', 'X', 'Y', 'Z' };

		Random r = new Random();
		// nextInt(26) yields 0–25, so the letter is uniform over A–Z; decodeString reads it back
		// only to print it.
		int m = r.nextInt(xorChars.length);
		char xorChar = xorChars[m];
		
		System.out.println(xorChar);
		
		System.out.println("----------srcString:"+srcString);
		
		/** 对原数据进行base64 */
		String s1 = srcString;
		System.out.println("s1:"+s1);
		// Line breaks are removed so the Base64 text is one unbroken run, e.g. "abc" gives "YWJj".
		String s2 = Base64.encode(s1, ENCODE).replaceAll("\n", "");

		System.out.println("s2:"+s2);
		
		/** 对原数据进行MD5 */
		String md5S0 = HashUtil.toMD5(srcString, ENCODE);
		System.out.println("md5S0:"+md5S0);
		/** 拼接成最终结果 */
		String s3 = s2 + md5S0 + xorChar;
		System.out.println("s3:"+s3);
		char[] s3Chars = s3.toCharArray();

		/** 倒序转换 */
		char[] result = new char[s3Chars.length];

		for (int i = s3Chars.length - 1, j = 0; i >= 0; i--, j++) {
			result[j] = s3Chars[i];
		}

		System.out.println("result:"+String.valueOf(result));
		return String.valueOf(result);
	}

	public static String decodeString(String encodeStr)
			throws UnsupportedEncodingException {

		System.out.println("==============encodeStr:"+encodeStr);
		
		char[] srcChars = encodeStr.toCharArray();
		char[] s3Chars = new char[srcChars.length];
		/** 倒序转换 */
		for (int i = srcChars.length - 1, j = 0; i >= 0; i--, j++) {
			s3Chars[j] = srcChars[i];
		}

		char xorChar = s3Chars[s3Chars.length - 1];
		System.out.println("==============xorChar:"+xorChar);
		
		// The tail is fixed at 33 chars, a 32-char digest plus the letter: for "abc" the 37-char
		// string splits into "YWJj" and the digest. Input under 33 chars throws an index
		// exception, and empty input fails already on the letter.
		String s2 = String.copyValueOf(s3Chars, 0, s3Chars.length - 33);
		String md5S0 = String.copyValueOf(s3Chars, s3Chars.length - 33, 32);

		System.out.println("==============s2:"+s2);
		System.out.println("==============md5S0:"+md5S0);
		
		String s1 = Base64Util.decode(s2, ENCODE);
		System.out.println("=============s1:"+s1);
		
		String srcStr = s1; 

		System.out.println("=============srcStr:"+srcStr);
		
		// A tampered or truncated string fails here and yields null instead of text.
		if (!HashUtil.toMD5(srcStr, ENCODE).equals(md5S0)) {
			srcStr = null;
		}
		return srcStr;
	}
}
