/*
 * Reads province, city and operator from a number-location response, and getAllAddress joins them
 * into one display string.
 */
package cn.calnotra.lib.httpinterface.numberaddress;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号码归属地：省份 province、城市 city、运营商 operator，缺少的项为 ""
 */
public class NumberAddressResponseModel extends BaseModel {

	public int code;
	public String province = "";
	public String city = "";
	public String operator = "";

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		province = json.optString("province");
		city = json.optString("city");
		operator = json.optString("operator");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

	/**
	 * 显示用的归属地，省份和城市相连，运营商以空格隔开，例如 "广东深圳 移动"；
	 * 省份和城市相同（直辖市）时只显示一次，例如 "北京 联通"；都没有时为 ""
	 */
	public String getAllAddress() {
		StringBuilder sb = new StringBuilder();
		// The fields are public and may be set to null directly, hence these null checks. Each
		// part is trimmed before use.
		if (province != null) {
			sb.append(province.trim());
		}
		// The city is compared with the trimmed province built so far. Example: province " 北京 "
		// and city "北京" give "北京", while a blank province with city "上海" gives "上海".
		if (city != null && city.trim().length() > 0 && !city.trim().equals(sb.toString())) {
			sb.append(city.trim());
		}
		if (operator != null && operator.trim().length() > 0) {
			// No leading space when only the operator is known, e.g. operator "电信" alone gives
			// "电信".
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(operator.trim());
		}
		return sb.toString();
	}
}
