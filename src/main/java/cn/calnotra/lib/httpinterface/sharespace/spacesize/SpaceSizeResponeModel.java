/*
 * Holds the shared-space capacity reply; parse copies code, describe and both sizes, using 0 for
 * any missing key.
 */
package cn.calnotra.lib.httpinterface.sharespace.spacesize;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享空间容量：{code, describe, usedSize, totalSize}（字节）
 */
public class SpaceSizeResponeModel extends BaseModel {

	public int code;

	/** 已用空间（字节） */
	public long usedSize;

	/** 总空间（字节） */
	public long totalSize;

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		// optLong holds sizes above the int limit of 2147483647 bytes, e.g. 3 GiB = 3221225472,
		// which optInt could not.
		usedSize = json.optLong("usedSize");
		totalSize = json.optLong("totalSize");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
