/*
 * Sends the modify-organization request: getData builds a GET request to the other-domain address
 * and hands it, with the flattened request data, to the inherited send.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.httpinterface.OrgManageControl;

/**
 * 组织管理：修改组织信息（名称、登录名后缀等）。
 * GET 业务中间件 Config.getOtherDomain，参数 type=orgManage、subType=modifyEnter、sid 及 ModifyCompanyData.toMapData()。
 */
public class ModifyCompanyCotrol extends OrgManageControl {

	public static final String SUBTYPE_modifyEnter = "modifyEnter";

	public ModifyCompanyCotrol(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax getData(int id, ModifyCompanyData data, ModifyCompanyParser parser, OnSuccessListener<ModifyCompanyResponeModel> success, OnErrorListener error) {
		// data must not be null, since its toMapData supplies the parameters; the request id goes
		// to send unchanged.
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		return send(ajax, id, SUBTYPE_modifyEnter, data.toMapData(), parser, success, error);
	}
}
