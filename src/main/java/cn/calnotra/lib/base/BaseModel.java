package cn.calnotra.lib.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回数据的基类，由各接口的解析器创建并调用 parse（或 parseByGson）
 */
public abstract class BaseModel {

	/** 服务端返回的提示信息 */
	public String describe = "";

	/**
	 * 从返回的 JSON 逐项取值，填充本对象
	 */
	public abstract void parse(JSONObject json) throws JSONException;

	/**
	 * 用 Gson 由 JSON 生成新的对象，不支持时返回 null
	 */
	public abstract BaseModel parseByGson(JSONObject json) throws JSONException;
}
