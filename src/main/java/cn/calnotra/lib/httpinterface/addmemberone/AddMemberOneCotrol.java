package cn.calnotra.lib.httpinterface.addmemberone;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.CustomVersionUtil;

/**
 * 组织管理：增加一个成员到部门。
 * GET 业务中间件 Config.getOtherDomain，参数 type=orgManage、subType=addMember、sid 及 AddMemberOneData.toMapData()。
 */
public class AddMemberOneCotrol extends BaseControl {

	public static final String TYPE_orgManage = "orgManage";
	public static final String SUBTYPE_addMember = "addMember";

	public AddMemberOneCotrol(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax getAddMemberOneData(int id, AddMemberOneData data, AddMemberOneParser parser, OnSuccessListener<AddMemberOneResponseModel> success, OnErrorListener error) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData(data.toMapData());
		ajax.setData("sid", CustomVersionUtil.str_client_sid());
		ajax.setData("type", TYPE_orgManage);
		ajax.setData("subType", SUBTYPE_addMember);

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(id);
		ajax.send();
		return ajax;
	}
}
