/*
 * Sends the add-member-list request as a form POST to the address from Config;
 * OrgManageControl.send adds the member data and the orgManage keys.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.httpinterface.OrgManageControl;

/**
 * 组织管理：批量增加成员到部门。
 * POST表单到业务中间件 Config.getOtherDomain（成员多时参数较长，不放在地址里），
 * 参数 type=orgManage、subType=addMemberList、sid 及 AddMemberListData.toMapData()。
 */
public class AddMemberListControl extends OrgManageControl {

	public static final String SUBTYPE_addMemberList = "addMemberList";

	public AddMemberListControl(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax getAddMemberListData(int id, AddMemberListData data, AddMemberListParser parser, OnSuccessListener<AddMemberListResponseModel> success, OnErrorListener error) {
		Ajax ajax = new Ajax(Config.getOtherDomain(mProxy.getActivity()), Ajax.METHOD_POST);
		// data must not be null. OrgManageControl.send sets sid, type and subType after data's
		// map, so they replace any entries with the same names.
		return send(ajax, id, SUBTYPE_addMemberList, data.toMapData(), parser, success, error);
	}
}
