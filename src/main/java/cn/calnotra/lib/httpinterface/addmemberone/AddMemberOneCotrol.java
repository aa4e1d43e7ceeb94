/*
 * Sends the add-one-member request as a GET to the address from Config, so the member fields go
 * into the query string next to sid, type and subType.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.httpinterface.OrgManageControl;

/**
 * 组织管理：增加一个成员到部门。
 * GET 业务中间件 Config.getOtherDomain，参数 type=orgManage、subType=addMember、sid 及 AddMemberOneData.toMapData()。
 */
public class AddMemberOneCotrol extends OrgManageControl {

	public static final String SUBTYPE_addMember = "addMember";

	public AddMemberOneCotrol(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax getAddMemberOneData(int id, AddMemberOneData data, AddMemberOneParser parser, OnSuccessListener<AddMemberOneResponseModel> success, OnErrorListener error) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		// data must not be null. OrgManageControl.send registers the request with the page's
		// helper, so it is aborted when the page is destroyed.
		return send(ajax, id, SUBTYPE_addMember, data.toMapData(), parser, success, error);
	}
}
