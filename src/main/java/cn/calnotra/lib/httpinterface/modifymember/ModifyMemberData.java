/*
 * Extends the add-member form with the member number and the target department, and adds both to
 * the parent's parameter map.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneData;

import java.util.Map;

/**
 * 修改成员的请求数据：成员资料同增加成员，另加成员号码accNbr、原部门deptId和目标部门targetDeptId
 */
public class ModifyMemberData extends AddMemberOneData {

	private String accNbr = "";// 成员号码
	private int targetDeptId = 0;// 调整到的部门，与原部门相同时不调整

	/**
	 * 请求参数：增加成员的参数，另加 accNbr、targetDeptId
	 */
	@Override
	public Map<String, Object> toMapData() {
		// The parent's map must be mutable; a key of the same name already in it is overwritten by
		// the puts below.
		Map<String, Object> map = super.toMapData();
		map.put("accNbr", accNbr);
		// The target goes out as text, e.g. 0 as "0".
		map.put("targetDeptId", targetDeptId + "");
		return map;
	}

	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr == null ? "" : accNbr;
	}

	public int getTargetDeptId() {
		return targetDeptId;
	}

	public void setTargetDeptId(int targetDeptId) {
		this.targetDeptId = targetDeptId;
	}
}
