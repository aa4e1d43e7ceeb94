/*
 * Parses the JSON reply of an add-member request into two lists. One holds entries that succeeded,
 * the other holds entries that failed. parse reads the top-level description and code, then the
 * nested responseData object. It fills list_ruser from successList only when successCount is
 * nonzero, and fills list_rFail from failList whenever that array exists. The lists are never
 * cleared, so calling parse twice on one instance appends the second reply after the first.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import cn.calnotra.lib.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberListResponseModel extends BaseModel {

	JSONArray successList;

	JSONArray failList;

	JSONObject responseData;

	String description = "";

	int code = 0;

	public int successCount = 0;

	/**
	 * Filled only by parse, in the same order as successList. Callers read it directly once parse
	 * returns.
	 */
	public List<ResponseUser> list_ruser = new ArrayList<ResponseUser>();

	public List<ResponseFalse> list_rFail = new ArrayList<ResponseFalse>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		description = json.optString("description");
		code = json.optInt("code");
		// The reply must contain a responseData object, because the lines below use it without a
		// null check.
		responseData = json.optJSONObject("responseData");
		successList = responseData.optJSONArray("successList");
		failList = responseData.optJSONArray("failList");
		successCount = responseData.optInt("successCount");
		// The loop is gated by successCount rather than by the array. With successCount 0,
		// list_ruser stays empty even if successList has entries. With a nonzero count,
		// successList must be present.
		if (successCount != 0) {// 有成功数据，存在true数组内
			
			// The number of entries added comes from the array length, not from successCount. For
			// example, successCount 2 with three array elements adds three users.
			for (int i = 0; i < successList.length(); i++) {
				JSONObject jsonUser = null;
				jsonUser = successList.getJSONObject(i);
				ResponseUser ruser = new ResponseUser();
				ruser.accNbr = jsonUser.optString("accNbr");
				ruser.innerId = jsonUser.optString("innerId");
				ruser.mobile = jsonUser.optString("mobile");
				ruser.userName = jsonUser.optString("userName");
				ruser.smsSendResult = jsonUser.optString("smsSendResult");
				list_ruser.add(ruser);
			}
		}

		// failList is iterated when present. Each element must be an object, or
		// getJSONObject throws JSONException.
		for (int i = 0; failList != null && i < failList.length(); i++) {
			JSONObject jsonUser = null;
			jsonUser = failList.getJSONObject(i);
			ResponseFalse ruser = new ResponseFalse();
			ruser.code = jsonUser.optInt("code");
			ruser.mobile = jsonUser.optString("mobile");
			ruser.userName = jsonUser.optString("userName");
			ruser.description = jsonUser.optString("description");
			list_rFail.add(ruser);
		}
	}

	/**
	 * Holds one entry that succeeded. Its fields are read with optString, so any missing key
	 * leaves an empty string rather than null.
	 */
	public static class ResponseUser {
		String accNbr;

		String innerId;

		String mobile;

		String smsSendResult;

		String userName;

		public String getSmsSendResult() {
			return smsSendResult;
		}

		public void setSmsSendResult(String smsSendResult) {
			this.smsSendResult = smsSendResult;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAccNbr() {
			return accNbr;
		}

		public void setAccNbr(String accNbr) {
			this.accNbr = accNbr;
		}

		public String getInnerId() {
			return innerId;
		}

		public void setInnerId(String innerId) {
			this.innerId = innerId;
		}
	}

	/**
	 * Holds one entry that failed, with the server's own code and description for that entry. A
	 * missing code reads as 0.
	 */
	public static class ResponseFalse {

		String userName;

		String mobile;

		int code;

		String description = "";

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

	/**
	 * Returns null without reading json, so parse is the only way to fill this model.
	 */
	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

}
