/*
 * Cleans a dialed number in one character-by-character pass that keeps only dialable symbols.
 */
package com.mitatec;

/**
 * 电话引擎用的号码工具
 */
public class SIPhoneUtil {

	/**
	 * 呼叫前整理号码：去掉空格（含全角空格）、横线、括号等分隔符，只保留数字、*、#，
	 * 以及开头的 +。例如 "138-0013 8000" 得到 "13800138000"，"+86 (138) 0013-8000" 得到 "+8613800138000"。
	 * 已经是 SIP 地址（以 "sip:" 开头，不区分大小写）的原样返回，null 返回 null。
	 */
	public static String formatPhoneNumberForCall(String number) {
		if (number == null) {
			return null;
		}
		String num = number.trim();
		// The prefix test ignores case, so SIP: also passes; input shorter than four characters
		// fails the test.
		if (num.regionMatches(true, 0, "sip:", 0, 4)) {
			return num;
		}
		StringBuilder sb = new StringBuilder(num.length());
		for (int i = 0; i < num.length(); i++) {
			char c = num.charAt(i);
			// Only ASCII digits count, so full-width digits are dropped; input with nothing kept
			// returns an empty string.
			if ((c >= '0' && c <= '9') || c == '*' || c == '#') {
				sb.append(c);
			} else if (c == '+' && sb.length() == 0) {
				// 只保留号码开头的 +
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
