/*
 * Builds the three member-management requests and passes each to the inherited send with its own
 * subType and the flattened request data. Modify and delete share a GET request from AjaxUtil,
 * while reset builds its own POST request. Delete uses DeleteMemberParser, which extends
 * ModifyMemberParser, so all three report a ModifyMemberResponseModel to the success listener.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.httpinterface.OrgManageControl;

/**
 * 组织管理：修改成员、从部门删除成员、重置成员密码。
 * 业务中间件 Config.getOtherDomain，参数 type=orgManage、subType、sid 及请求数据的toMapData()；
 * 修改、删除为GET，重置密码为POST表单（密码不放在地址里）。
 */
public class ModifyMemberCotrol extends OrgManageControl {

	public static final String SUBTYPE_modifyMember = "modifyMember";
	public static final String SUBTYPE_deleteMember = "deleteMember";
	public static final String SUBTYPE_resetMemberPwd = "resetMemberPwd";

	public ModifyMemberCotrol(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * 修改成员资料（可同时调整部门）
	 */
	public Ajax getModifyMemberData(int id, ModifyMemberData data, ModifyMemberParser parser, OnSuccessListener<ModifyMemberResponseModel> success, OnErrorListener error) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		return send(ajax, id, SUBTYPE_modifyMember, data.toMapData(), parser, success, error);
	}

	/**
	 * 从部门删除成员
	 */
	public Ajax getDeleteMemberData(int id, DeleteMemberData data, DeleteMemberParser parser, OnSuccessListener<ModifyMemberResponseModel> success, OnErrorListener error) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		// data must not be null; its toMapData supplies token, accNbr and deptId.
		return send(ajax, id, SUBTYPE_deleteMember, data.toMapData(), parser, success, error);
	}

	/**
	 * 重置成员密码
	 */
	public Ajax getResetMemberPwdData(int id, ResetMemberPwdData data, ModifyMemberParser parser, OnSuccessListener<ModifyMemberResponseModel> success, OnErrorListener error) {
		// Constructed directly with Ajax.METHOD_POST rather than through AjaxUtil.get, which the
		// other two requests use.
		Ajax ajax = new Ajax(Config.getOtherDomain(mProxy.getActivity()), Ajax.METHOD_POST);
		return send(ajax, id, SUBTYPE_resetMemberPwd, data.toMapData(), parser, success, error);
	}
}
