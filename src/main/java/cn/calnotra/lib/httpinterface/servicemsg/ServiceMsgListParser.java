/*
 * Turns a service-message reply into a ServiceMsgListResponseModel by passing the JSON to a fresh
 * model's parse. The control uses this same parser type for both the list reply and the mark-read
 * reply.
 */
package cn.calnotra.lib.httpinterface.servicemsg;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务消息列表（及标记已读）的返回解析
 */
public class ServiceMsgListParser extends Parser<ServiceMsgListResponseModel> {

	@Override
	protected ServiceMsgListResponseModel parseModel(JSONObject json) throws JSONException {
		ServiceMsgListResponseModel model = new ServiceMsgListResponseModel();
		model.parse(json);
		return model;
	}
}
