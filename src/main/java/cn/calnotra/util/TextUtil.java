/*
 * String helpers for empty and "null" checks, and trimming that also strips no-break spaces. Also
 * formats phone numbers with spaces, tests case-insensitive containment and compares dotted
 * versions. compareVersion uses RegexUtils to reduce each segment to its digits.
 */
package cn.calnotra.util;

import java.util.Locale;

/**
 * 字符串工具
 */
public class TextUtil {

	/**
	 * null 或长度为0
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 或 "null"；空串不算（建群时公告、简介传的就是空串）
	 */
	public static boolean isNull(String str) {
		return str == null || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 过滤空值：null 和 "null" 返回空串，其余原样返回
	 */
	public static String getFliteStr(String str) {
		// Unlike isNull, this match is case-sensitive and untrimmed, so "NULL" or " null" pass
		// through unchanged.
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 去掉左右两边的空白（含全角空格），null 返回空串
	 */
	public static String formatDelteSpaceLeftAndRight(String str) {
		if (str == null) {
			return "";
		}
		int start = 0;
		int end = str.length();
		while (start < end && isSpace(str.charAt(start))) {
			start++;
		}
		while (end > start && isSpace(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(start, end);
	}

	private static boolean isSpace(char c) {
		// Character.isWhitespace excludes the no-break space U+00A0, so that character is listed
		// separately.
		return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
	}

	/**
	 * 电话号码显示格式：11位手机号分为 3-4-4 段，如 "138 0013 8000"，其余原样返回
	 */
	public static String formatPhoneNumber(String phone) {
		if (phone == null) {
			return "";
		}
		String num = phone.trim();
		if (num.length() == 11 && num.charAt(0) == '1' && RegexUtils.isNumeric(num)) {
			return num.substring(0, 3) + " " + num.substring(3, 7) + " " + num.substring(7);
		}
		// Input that does not match the 11-digit form is still returned trimmed.
		return num;
	}

	/**
	 * str 是否包含 part（不区分大小写），任一为 null 返回 false
	 */
	public static boolean isContain(String str, String part) {
		if (str == null || part == null) {
			return false;
		}
		return str.toLowerCase(Locale.getDefault()).contains(part.toLowerCase(Locale.getDefault()));
	}

	/**
	 * 版本比较：current 不低于 base 时返回 true（base 为空时也返回 true）。
	 * 按 "." 分段逐段比较数字，每段只取其中的数字，如 "version_2.1.3" 与 "2.1.10"。
	 */
	public static boolean compareVersion(String base, String current) {
		if (isNull(base)) {
			return true;
		}
		if (isNull(current)) {
			return false;
		}
		String[] b = base.trim().split("\\.");
		String[] c = current.trim().split("\\.");
		// A missing segment counts as 0, so "2.1" equals "2.1.0", and equal versions reach the
		// final true. For base "2.1.3" and current "2.1.10", the third segments compare 3 with 10,
		// so the result is true.
		int len = Math.max(b.length, c.length);
		for (int i = 0; i < len; i++) {
			long vb = i < b.length ? versionPart(b[i]) : 0;
			long vc = i < c.length ? versionPart(c[i]) : 0;
			if (vc > vb) {
				return true;
			} else if (vc < vb) {
				return false;
			}
		}
		return true;
	}

	private static long versionPart(String part) {
		String digits = RegexUtils.removeNonNumber(part);
		if (digits.length() == 0) {
			return 0;
		}
		// At most 18 digits always fit in a long, so parseLong cannot overflow here. A longer run
		// keeps only its first 18 digits.
		if (digits.length() > 18) {
			digits = digits.substring(0, 18);
		}
		return Long.parseLong(digits);
	}
}
