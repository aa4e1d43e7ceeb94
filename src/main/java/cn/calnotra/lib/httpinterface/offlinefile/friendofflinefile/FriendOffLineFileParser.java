/*
 * Creates a FriendOffLineFileResponeModel for each contact offline-file response; that model
 * extends the company list model, so parsing follows the same rules.
 */
package cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与某个联系人之间的离线文件列表的返回解析
 */
public class FriendOffLineFileParser extends Parser<FriendOffLineFileResponeModel> {

	@Override
	protected FriendOffLineFileResponeModel parseModel(JSONObject json) throws JSONException {
		FriendOffLineFileResponeModel model = new FriendOffLineFileResponeModel();
		model.parse(json);
		return model;
	}
}
