/*
 * Parses a history page response. It returns null unless isSuccessCode accepts the code, and
 * otherwise a parsed PageHistoryConfListModel; the two constants name server codes that callers
 * can compare against.
 */
package cn.calnotra.activity.teleconference.api.history;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史会议分页返回解析。失败时 getErrCode 为服务端的 code：301 token 无效，472 没有（更多的）历史会议
 */
public class PageHistoryConfListParse extends Parser<PageHistoryConfListModel> {

	public static final int CODE_tokenInvalid = 301;
	public static final int CODE_noRecord = 472;

	@Override
	protected PageHistoryConfListModel parseModel(JSONObject json) throws JSONException {
		if (!isSuccessCode(json.optInt("code", CODE_NONE))) {
			return null;
		}
		PageHistoryConfListModel model = new PageHistoryConfListModel();
		model.parse(json);
		return model;
	}
}
