/*
 * Holds one teleconference record as returned by the server, filled by Gson from the
 * tmConferenceInfo object nested in a response. parseByGson builds and returns a new instance
 * rather than filling the one it is called on, so callers must use its return value. Display
 * helpers read the stored fields: time formatting goes through CommonUtil, isCreated and
 * isCreating compare conferenceState with the codes in TmConfig, and getStrByMembers and toString
 * walk tmMemberInfos. isExpand and the recording fields sit alongside the server fields and can be
 * changed by the UI after parsing.
 */
package cn.calnotra.activity.teleconference.api.beans;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.base.BaseModel;
import cn.calnotra.util.CommonUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TmConferenceInfo extends BaseModel implements Serializable {
	private Long tmConfId;
	private String conferenceId;
	private String accNbr;
	private String userName;
	private String subject;
	private Integer conferenceState;
	private String conferencePwd;
	private String scheduserMobile;
	private String accessNumber;
	private String cancelReason;
	private Integer isSmsImmediate;
	private Integer isSmsFuture;
	private BigDecimal chargeSum;
	private Long startTimeLong;
	
	/** 显示用成员name; */
	private List<String> memberNames;
	/** manul set by ui设置*/
	public boolean isExpand = false;
	
	/**
	 * These times are primitives, so a record whose JSON lacks them formats the value 0 rather
	 * than failing on null.
	 */
	private long createdTimeLong;
	private long endTimeLong;
	private int billMinute;
	
	private List<TmMemberInfo> tmMemberInfos;
	
	/**
	 * Gson builds the object through the implicit no-arg constructor, so these initial values
	 * remain when the JSON omits recordStatus or recordFileUrl; Gson fills every non-transient
	 * field, public isExpand included, when a matching key is present.
	 */
	private int recordStatus = 0;//录音状态 0 没有录音
	private String recordFileUrl = "";//录音的文件存放请求路径
	
	/**
	 * Any non-zero recordStatus counts as having a recording, not just one particular code.
	 */
	public boolean isHaveRecord(){
		return recordStatus!=0;
	}
	
	public int getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(int recordStatus) {
		this.recordStatus = recordStatus;
	}

	public String getRecordFileUrl() {
		return recordFileUrl;
	}

	public void setRecordFileUrl(String recordFileUrl) {
		this.recordFileUrl = recordFileUrl;
	}

	public String getCreateFormatDataTime(){
		return CommonUtil.getFormatDate(createdTimeLong);
	}
	
	/**
	 * Joins the formatted created and end times with a hyphen, giving start-end.
	 */
	public String getFormatDuration(){
		return getCreateFormatTime()+"-"+getEndFormatTime();
	}
	
	private String getCreateFormatTime(){
		return CommonUtil.getFormatTime(createdTimeLong);
	}
	
	private String getEndFormatTime(){
		return CommonUtil.getFormatTime(endTimeLong);
	}
	
	public Long getTmConfId() {
		return tmConfId;
	}
	
	public int getBillMinute() {
		return billMinute;
	}
	public void setBillMinute(int billMinute) {
		this.billMinute = billMinute;
	}
	public long getCreatedTimeLong() {
		return createdTimeLong;
	}
	public void setCreatedTimeLong(long createdTimeLong) {
		this.createdTimeLong = createdTimeLong;
	}
	public long getEndTimeLong() {
		return endTimeLong;
	}
	public void setEndTimeLong(long endTimeLong) {
		this.endTimeLong = endTimeLong;
	}
	public void setTmConfId(Long tmConfId) {
		this.tmConfId = tmConfId;
	}
	public String getConferenceId() {
		return conferenceId;
	}
	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}
	public String getAccNbr() {
		return accNbr;
	}
	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}
	public String getScheduserMobile() {
		return scheduserMobile;
	}
	public void setScheduserMobile(String scheduserMobile) {
		this.scheduserMobile = scheduserMobile;
	}
	public String getAccessNumber() {
		return accessNumber;
	}
	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Integer getConferenceState() {
		return conferenceState;
	}
	public void setConferenceState(Integer conferenceState) {
		this.conferenceState = conferenceState;
	}
	public String getConferencePwd() {
		return conferencePwd;
	}
	public void setConferencePwd(String conferencePwd) {
		this.conferencePwd = conferencePwd;
	}
	public String getCancelReason() {
		return cancelReason;
	}
	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}
	public Integer getIsSmsImmediate() {
		return isSmsImmediate;
	}
	public void setIsSmsImmediate(Integer isSmsImmediate) {
		this.isSmsImmediate = isSmsImmediate;
	}
	public Integer getIsSmsFuture() {
		return isSmsFuture;
	}
	public void setIsSmsFuture(Integer isSmsFuture) {
		this.isSmsFuture = isSmsFuture;
	}
	public BigDecimal getChargeSum() {
		return chargeSum;
	}
	public void setChargeSum(BigDecimal chargeSum) {
		this.chargeSum = chargeSum;
	}
	
	public List<String> getMemberNames() {
		return memberNames;
	}
	public void setMemberNames(List<String> memberNames) {
		this.memberNames = memberNames;
	}
	public List<TmMemberInfo> getTmMemberInfos() {
		return tmMemberInfos;
	}
	public void setTmMemberInfos(List<TmMemberInfo> tmMemberInfos) {
		this.tmMemberInfos = tmMemberInfos;
	}
	
	
	public Long getStartTimeLong() {
		return startTimeLong;
	}

	public void setStartTimeLong(Long startTimeLong) {
		this.startTimeLong = startTimeLong;
	}

	//override method 
	@Override
	public void parse(JSONObject obj) throws JSONException {
	}
	
	/**
	 * conferenceState must be set before this or isCreating is called, since intValue() on a null
	 * Integer throws NullPointerException.
	 */
	public boolean isCreated() {
		return this.conferenceState.intValue() == TmConfig.ConferenceState_created;
	}

	public boolean isCreating() {
		return this.conferenceState.intValue() == TmConfig.ConferenceState_creating;
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		// getJSONObject throws JSONException when the tmConferenceInfo key is absent; the instance
		// this is called on is left unchanged either way.
		Gson gson = new Gson();
		JSONObject obj = json.getJSONObject("tmConferenceInfo");
		TmConferenceInfo sdf = gson.fromJson(obj.toString(), TmConferenceInfo.class);
		return sdf;
	}
	
	
	/**
	 * Joins member names with 、 and appends the count, e.g. members A, B, C give A、B、C(3) and an
	 * empty list gives (0); tmMemberInfos must not be null.
	 */
	public String getStrByMembers() {
		int size = tmMemberInfos.size();
		String str = "";
		for(int i=0;i<size;i++){
			str += tmMemberInfos.get(i).getMemberName();
			if(i != size-1){
				str += "、";
			}
		}
		str += ("("+size+")");
		return str;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TmConferenceInfo=> tmConfId<");
		sb.append(tmConfId);
		sb.append(">");
		sb.append("conferenceId<");
		sb.append(conferenceId);
		sb.append(">");
		sb.append("conferenceState<");
		sb.append(conferenceState);
		sb.append(">");
		if(tmMemberInfos != null){
			// Only the first six members are printed, so the output stays bounded for large
			// conferences; a null list prints no members.
			for(int i=0;i< 6 && i<tmMemberInfos.size();i++){
				sb.append(tmMemberInfos.get(i).toString());
			}
		}
		return sb.toString();
	}
	

}
