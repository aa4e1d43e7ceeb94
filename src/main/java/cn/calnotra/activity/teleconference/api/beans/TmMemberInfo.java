/*
 * Serializable bean for one member in a conference record, carrying identity, role and billing
 * fields as received, and held in TmConferenceInfo.tmMemberInfos. Two public flags, isSelect and
 * local_isForAddMember, are local UI tags that the server fields do not touch;
 * setSelfIsForAddMember sets the second to mark a placeholder entry. isChair reads memberRole, and
 * toString gives the short summary that TmConferenceInfo.toString prints for each member.
 */
package cn.calnotra.activity.teleconference.api.beans;

import java.io.Serializable;
import java.util.Date;

public class TmMemberInfo implements Serializable {
	public static final int role_chair = 1;
	public static final int role_member = 2;

	/**
	 * Keeping this UID unchanged keeps previously serialized instances readable after compatible
	 * changes such as added fields.
	 */
	private static final long serialVersionUID = 4014861755189895566L;
	private Long tmMemberId;
	private Long tmConfId;
	private String memberName;
	private String mobile;
	private Integer memberRole;
	private Long billMinute;
	private Date  enterTime;
	private Date  exitTime;
	private String enterTimeStr;
	private String exitTimeStr;
	
	private Long charge;
	private Integer chargeStatus;
	private Integer billType;
	private String billAccNbr;
	private String billTataNbrType;
	
	/** System self tag use local;*/
	public boolean isSelect = false;
	/** System self tag use local;*/
	public boolean local_isForAddMember = false;
	
	/**
	 * Turns this entry into the add-person placeholder by setting the flag and replacing
	 * memberName with the label 添加人员; all other fields keep whatever they held.
	 */
	public void setSelfIsForAddMember(){
		this.local_isForAddMember = true;
		this.memberName = "添加人员";
	}
	
	/**
	 * memberRole must be non-null; role_chair is 1, so a role of 2 (role_member) or any other
	 * value returns false.
	 */
	public boolean isChair(){
		return this.memberRole.intValue() == role_chair;
	}
	
	public Long getTmMemberId() {
		return tmMemberId;
	}
	public void setTmMemberId(Long tmMemberId) {
		this.tmMemberId = tmMemberId;
	}
	public Long getTmConfId() {
		return tmConfId;
	}
	public void setTmConfId(Long tmConfId) {
		this.tmConfId = tmConfId;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public Integer getMemberRole() {
		return memberRole;
	}
	public void setMemberRole(Integer memberRole) {
		this.memberRole = memberRole;
	}
	public Date getEnterTime() {
		return enterTime;
	}
	public void setEnterTime(Date enterTime) {
		this.enterTime = enterTime;
	}
	public Date getExitTime() {
		return exitTime;
	}
	public void setExitTime(Date exitTime) {
		this.exitTime = exitTime;
	}
	public String getEnterTimeStr() {
		return enterTimeStr;
	}
	public void setEnterTimeStr(String enterTimeStr) {
		this.enterTimeStr = enterTimeStr;
	}
	public String getExitTimeStr() {
		return exitTimeStr;
	}
	public void setExitTimeStr(String exitTimeStr) {
		this.exitTimeStr = exitTimeStr;
	}
	public String getBillAccNbr() {
		return billAccNbr;
	}
	public void setBillAccNbr(String billAccNbr) {
		this.billAccNbr = billAccNbr;
	}
	public Long getBillMinute() {
		return billMinute;
	}
	public void setBillMinute(Long billMinute) {
		this.billMinute = billMinute;
	}
	public Long getCharge() {
		return charge;
	}
	public void setCharge(Long charge) {
		this.charge = charge;
	}
	public Integer getChargeStatus() {
		return chargeStatus;
	}
	public void setChargeStatus(Integer chargeStatus) {
		this.chargeStatus = chargeStatus;
	}
	public Integer getBillType() {
		return billType;
	}
	public void setBillType(Integer billType) {
		this.billType = billType;
	}
	public String getBillTataNbrType() {
		return billTataNbrType;
	}
	public void setBillTataNbrType(String billTataNbrType) {
		this.billTataNbrType = billTataNbrType;
	}
	@Override
	public String toString() {
		// Lists only the ids, name, mobile, role and billMinute; times and the other billing
		// fields are left out.
		return "TmMemberInfo [tmMemberId=" + tmMemberId + ", tmConfId=" + tmConfId + ", memberName=" + memberName + ", mobile=" + mobile + ", memberRole=" + memberRole + ", billMinute=" + billMinute + "]";
	}
	
	
}
