/*
 * String-to-number conversions that fall back to a default instead of throwing, plus pattern
 * checks for integers, mobile numbers and e-mail addresses. The parsers and checks trim their
 * input and treat null as the default or as no match.
 */
package cn.calnotra.util;

import java.util.regex.Pattern;

/**
 * 数字转换与格式校验
 */
public class RegexUtils {

	/**
	 * Accepts an optional minus sign and digits only, with no length limit, so a match can still
	 * be out of range for getInt or getLong.
	 */
	private static final Pattern NUMERIC = Pattern.compile("^-?[0-9]+$");

	/** 手机号：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

	/**
	 * 转为 int，不是数字时返回 0
	 */
	public static int getInt(String str) {
		return getInt(str, 0);
	}

	/**
	 * 转为 int，不是数字时返回 def
	 */
	public static int getInt(String str, int def) {
		if (str == null) {
			return def;
		}
		try {
			// Out-of-range text such as "3000000000" also throws NumberFormatException and gives
			// def.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long getLong(String str) {
		return getLong(str, 0L);
	}

	/**
	 * 转为 long，不是数字时返回 def
	 */
	public static long getLong(String str, long def) {
		if (str == null) {
			return def;
		}
		try {
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * 转为 float，不是数字时返回 0
	 */
	public static float getFloat(String str) {
		if (str == null) {
			return 0f;
		}
		try {
			// Float.parseFloat also accepts forms such as "1e3" and "NaN".
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * 是否为整数（可带负号）
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str.trim()).matches();
	}

	/**
	 * 是否为手机号
	 */
	public static boolean isMobileNum(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean checkEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * 去掉所有非数字字符，如 "+86 (10) 1234" 为 "86101234"；null 返回空串
	 */
	public static String removeNonNumber(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[^0-9]", "");
	}
}
