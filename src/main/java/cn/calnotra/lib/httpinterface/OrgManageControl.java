package cn.calnotra.lib.httpinterface;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.CustomVersionUtil;

import java.util.Map;

/**
 * 组织管理请求的控制类基类：业务中间件 Config.getOtherDomain，参数为请求数据的toMapData()，再加
 * sid、type=orgManage 与 subType。请求交给页面管理，立即返回。
 */
public class OrgManageControl extends BaseControl {

	public static final String TYPE_orgManage = "orgManage";

	public OrgManageControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * Fills ajax (GET or POST, as the caller made it) with data and the orgManage keys, hands it
	 * to the page's helper and sends it.
	 */
	protected Ajax send(Ajax ajax, int id, String subType, Map<String, Object> data, Parser<?> parser,
			OnSuccessListener<?> success, OnErrorListener error) {
		ajax.setData(data);
		ajax.setData("sid", CustomVersionUtil.str_client_sid());
		ajax.setData("type", TYPE_orgManage);
		ajax.setData("subType", subType);

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(id);
		ajax.send();
		return ajax;
	}
}
