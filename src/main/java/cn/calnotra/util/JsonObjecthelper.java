/*
 * Null-tolerant readers over org.json objects and arrays. A null object, null key, missing key or
 * JSON null gives a default (empty string, 0, false or null) instead of an exception. The numeric
 * and boolean readers accept either the JSON type or a string form, and parse strings through
 * RegexUtils.
 */
package cn.calnotra.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从 JSON 安全取值：对象为 null、没有该项或类型不符时返回默认值
 */
public class JsonObjecthelper {

	/**
	 * 取字符串，没有或为 JSON null 时返回空串
	 */
	public static String getString(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * 取字符串并过滤 "null"
	 */
	public static String getFilterString(JSONObject json, String key) {
		String str = getString(json, key);
		// The trim is used only for the test, and a kept value comes back untrimmed. So " null "
		// becomes empty, but " a " stays " a ".
		return "null".equalsIgnoreCase(str.trim()) ? "" : str;
	}

	public static int getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}

	public static int getInt(JSONObject json, String key, int def) {
		if (json == null || key == null || json.isNull(key)) {
			return def;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// A string such as "12" parses to 12, while "1.5" or "abc" fails Integer.parseInt and
		// gives def. A Number is truncated by intValue, so 1.9 gives 1.
		return RegexUtils.getInt(String.valueOf(value), def);
	}

	public static long getLong(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return 0L;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return RegexUtils.getLong(String.valueOf(value), 0L);
	}

	/**
	 * 取布尔值，也接受 "true"/"1"
	 */
	public static boolean getBoolean(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return false;
		}
		Object value = json.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any non-zero number counts as true, but intValue truncates first, so 0.5 reads as
			// false.
			return ((Number) value).intValue() != 0;
		}
		String str = String.valueOf(value).trim();
		return "true".equalsIgnoreCase(str) || "1".equals(str);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return json.optJSONArray(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return json.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		if (array == null) {
			return null;
		}
		return array.optJSONObject(index);
	}
}
