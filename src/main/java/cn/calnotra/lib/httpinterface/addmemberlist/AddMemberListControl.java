package cn.calnotra.lib.httpinterface.addmemberlist;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.CustomVersionUtil;

/**
 * 组织管理：批量增加成员到部门。
 * POST表单到业务中间件 Config.getOtherDomain（成员多时参数较长，不放在地址里），
 * 参数 type=orgManage、subType=addMemberList、sid 及 AddMemberListData.toMapData()。
 */
public class AddMemberListControl extends BaseControl {

	public static final String TYPE_orgManage = "orgManage";
	public static final String SUBTYPE_addMemberList = "addMemberList";

	public AddMemberListControl(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax getAddMemberListData(int id, AddMemberListData data, AddMemberListParser parser, OnSuccessListener<AddMemberListResponseModel> success, OnErrorListener error) {
		Ajax ajax = new Ajax(Config.getOtherDomain(mProxy.getActivity()), Ajax.METHOD_POST);
		ajax.setData(data.toMapData());
		ajax.setData("sid", CustomVersionUtil.str_client_sid());
		ajax.setData("type", TYPE_orgManage);
		ajax.setData("subType", SUBTYPE_addMemberList);

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(id);
		ajax.send();
		return ajax;
	}
}
