/*
 * Sends department add, edit and delete requests to the middleware as asynchronous GETs on the
 * shared client. Each call starts from builderOrgParams, adds its own fields and hands the outcome
 * to the caller's handler, which must parse code, description and, for adds, the new department
 * id.
 */
package cn.calnotra.com;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.base.SupportApi;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SharePrefs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 组织架构管理接口：增加、修改、删除部门（业务中间件 embeded_service_url，type=orgManage）
 * 
 * 返回JSON：code（200或0为成功），description（提示信息），增加部门时 responseData.newDeptId 为新部门id。
 */
public class OrganizitionManagerApi extends SupportApi
{
	private static final String TAG = "OrganizitionManagerApi";

	private static final String TYPE = "orgManage";

	/**
	 * Fields common to every department operation: sid from the base class, type orgManage, the
	 * subType that names the action, and the current token.
	 */
	private static RequestParams builderOrgParams(String subType)
	{
		RequestParams requestParams = builderRequestParams();
		requestParams.put("type", TYPE);
		requestParams.put("subType", subType);
		requestParams.put("token", AotImCom.getInstance().getToken());
		return requestParams;
	}

	/**
	 * 增加部门
	 * 
	 * @param parentDeptId 上级部门id
	 * @param deptName 部门名称
	 * @param sortNo 排序号（可为空）
	 * @param memo 备注（可为空）
	 */
	public static void addDepart(int parentDeptId, String deptName, String sortNo, String memo, TextHttpResponseHandler responseHandler)
	{
		RequestParams requestParams = builderOrgParams("addDept");
		requestParams.put("parentDeptId", parentDeptId + "");
		requestParams.put("deptName", deptName);
		// The optional fields are always sent, with null turned into an empty string, so the
		// server sees each field present but blank.
		requestParams.put("sortNo", sortNo == null ? "" : sortNo);
		requestParams.put("memo", memo == null ? "" : memo);

		mAsyncHttpClient.get(SimbaApplication.mContext, SharePrefs.getEmbededServiceUrl(), builderHeader(), requestParams, responseHandler);
	}

	/**
	 * 修改部门（名称、上级部门、排序号）
	 */
	public static void editDepart(int deptId, String deptName, int parentDeptId, String sortNo, String memo, TextHttpResponseHandler responseHandler)
	{
		// The parent id is a plain int here, so each edit also resends the parent department, even
		// when only the name changes.
		RequestParams requestParams = builderOrgParams("editDept");
		requestParams.put("deptId", deptId + "");
		requestParams.put("deptName", deptName);
		requestParams.put("parentDeptId", parentDeptId + "");
		requestParams.put("sortNo", sortNo == null ? "" : sortNo);
		requestParams.put("memo", memo == null ? "" : memo);

		mAsyncHttpClient.get(SimbaApplication.mContext, SharePrefs.getEmbededServiceUrl(), builderHeader(), requestParams, responseHandler);
	}

	/**
	 * 删除部门
	 * 
	 * @param opType 1：部门下的成员移到上级部门；2：连同成员一起删除
	 */
	public static void deleteDepart(int deptId, int opType, TextHttpResponseHandler responseHandler)
	{
		RequestParams requestParams = builderOrgParams("deleteDept");
		requestParams.put("deptId", deptId + "");
		// opType is passed through unchecked; values other than 1 or 2 are left to the server.
		requestParams.put("opType", opType + "");

		mAsyncHttpClient.get(SimbaApplication.mContext, SharePrefs.getEmbededServiceUrl(), builderHeader(), requestParams, responseHandler);
	}
}
