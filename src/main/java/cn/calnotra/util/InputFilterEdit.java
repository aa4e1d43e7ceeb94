/*
 * Input filter that removes each character isAllowed rejects from typed or pasted text. It returns
 * null when nothing is removed, so the edit goes through unchanged.
 */
package cn.calnotra.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 名称输入过滤：只保留汉字、字母、数字、空格和 _ - ( ) （ ） . 等常用符号，其余字符（表情、特殊符号）不能输入
 */
public class InputFilterEdit implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (isAllowed(c)) {
				if (sb != null) {
					sb.append(c);
				}
			} else if (sb == null) {
				// The builder is made only at the first rejected character, and it copies the
				// allowed run before it. For example, "ab#c" copies "ab" at '#' and then appends
				// 'c', giving "abc".
				sb = new StringBuilder(end - start);
				sb.append(source, start, i);
			}
		}
		// null 表示原样接受
		return sb == null ? null : sb.toString();
	}

	private static boolean isAllowed(char c) {
		if (Character.isLetterOrDigit(c)) {
			// 排除表情等代理字符
			return !Character.isSurrogate(c);
		}
		return c == ' ' || c == '_' || c == '-' || c == '(' || c == ')' || c == '（' || c == '）' || c == '.'
				|| c == '·' || c == '&';
	}
}
