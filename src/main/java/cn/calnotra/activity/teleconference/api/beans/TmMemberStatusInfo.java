/*
 * Live status of one conference member, holding role, state, mute and listen codes as ints whose
 * meanings are given in the comments beside each field. getHeadTagStr turns those codes into a
 * short head tag label, and the boolean helpers compare against the State_ and MemberRole_
 * constants declared further down. copyDataToAnotherBean lets a caller keep an existing bean and
 * overwrite it from a freshly received one, learning whether anything differed. isStateChange
 * checks only the mute, listen and state fields. The local_ fields belong to the UI and are never
 * compared or copied.
 */
package cn.calnotra.activity.teleconference.api.beans;

import cn.calnotra.util.TextUtil;

import com.nostra13.universalimageloader.utils.TextDrawableUtil;

public class TmMemberStatusInfo {
	
			int memberId;
			String memberName;
			String memberPhone;
			/**
			 * Starts as 2, the general role, so isChair is false until a role is set.
			 */
			int memberRole = 2;
/**	1 主持人<br> 2 普通人员 */
			
			long enterTime = 0l;
			long leaveTime = 0l;
			
			/**
			 * -1 matches none of the State_ constants, so until a real state is set getHeadTagStr
			 * returns null for an unmuted, listening member.
			 */
			int state = -1;
/**	成员状态<br> 0-会议中<br> 1-拨号中<br> 2-加入中<br> 3-已离开<br> 4-号码不存在<br> 5-对方线忙<br> 6-无应答<br> 7-已拒绝<br> 8-拨号失败 */
			int isMute = 0;
/**	 0不静音  1静音	 */
			
			int canListen = 1;
/**	 0不能听 1可以听	 */
			
			int calloutFlag = 0;
/**	 1主动邀请 0被动加入	 */

			public int local_imgRes = 0;
			public boolean local_isForAddNewMember = false;
			
			
			public void setSelfIsForAddMember(){
				this.local_isForAddNewMember = true;
				this.memberName = "添加人员";
			}
			
			public String getHeadTagStr(){
				String strValue = "";
				// A muted member or one who cannot listen gets an empty string whatever the state,
				// e.g. isMute 1 with state 3 still returns "".
				if(!this.isMute() && this.isCanListen()){
					switch (this.state) {
					case TmMemberStatusInfo.State_calling:
						strValue = "拨号中";
						break;
					case TmMemberStatusInfo.State_attending:
						strValue = "加入中";
						break;
					case TmMemberStatusInfo.State_leave:
						strValue = "已离开";
						break;
					case TmMemberStatusInfo.State_numNoExist:
						strValue = "不存在";
						break;
					case TmMemberStatusInfo.State_busying:
						strValue = "对方忙";
						break;
					case TmMemberStatusInfo.State_noResponse:
						strValue = "无应答";
						break;
					case TmMemberStatusInfo.State_inject:
						strValue = "已拒绝";
						break;
					case TmMemberStatusInfo.State_callfalse:
						strValue = "呼失败";
						break;
					// Only members in the conference show a name instead of a status word, cropped
					// by TextDrawableUtil, falling back to the phone when the name is empty.
					case TmMemberStatusInfo.State_ing:
						if(TextUtil.isEmpty(memberName)){
							strValue = TextDrawableUtil.crop(this.memberPhone);
						}else{
							strValue = TextDrawableUtil.crop(memberName);
						}
						break;
					// Unknown codes yield null, unlike the empty string for muted members, so
					// callers must handle both.
					default:
						strValue = null;
						break;
					}
				}
				return strValue;
				
			} 
			
			
			
			public boolean isLocal_isForAddNewMember() {
				return local_isForAddNewMember;
			}
			public boolean isCallout(){
				return 1 == this.calloutFlag;
			}
			public boolean isMute(){
				return this.isMute == 1;
			}
			public boolean isCanListen(){
				return this.canListen == 1;
			}
			public boolean isChair(){
				return this.memberRole == TmMemberStatusInfo.MemberRole_chair;
			}
			
			public int getMemberId() {
				return memberId;
			}
			public void setMemberId(int memberId) {
				this.memberId = memberId;
			}
			public String getMemberName() {
				return memberName;
			}
			public void setMemberName(String memberName) {
				this.memberName = memberName;
			}
			public int getMemberRole() {
				return memberRole;
			}
			public void setMemberRole(int memberRole) {
				this.memberRole = memberRole;
			}
			public String getMemberPhone() {
				return memberPhone;
			}
			public void setMemberPhone(String memberPhone) {
				this.memberPhone = memberPhone;
			}
			public long getEnterTime() {
				return enterTime;
			}
			public void setEnterTime(long enterTime) {
				this.enterTime = enterTime;
			}
			public long getLeaveTime() {
				return leaveTime;
			}
			public void setLeaveTime(long leaveTime) {
				this.leaveTime = leaveTime;
			}
			public int getState() {
				return state;
			}
			public void setState(int state) {
				this.state = state;
			}
			public int getIsMute() {
				return isMute;
			}
			public void setIsMute(int isMute) {
				this.isMute = isMute;
			}
			public int getCanListen() {
				return canListen;
			}
			public void setCanListen(int canListen) {
				this.canListen = canListen;
			}
			public int getCalloutFlag() {
				return calloutFlag;
			}
			public void setCalloutFlag(int calloutFlag) {
				this.calloutFlag = calloutFlag;
			}
			public static final int MemberRole_chair = 1;
			public static final int MemberRole_general = 2;
			
			/**
			 * State_ing is 0 and is the only state whose head tag shows a name rather than a
			 * status word.
			 */
			public static final int State_calling = 1;
			public static final int State_ing = 0;
			public static final int State_attending = 2;
			public static final int State_leave = 3;
			public static final int State_numNoExist = 4;
			public static final int State_busying = 5;
			public static final int State_noResponse = 6;
			public static final int State_inject = 7;
			public static final int State_callfalse = 8;
			
			public boolean isInConference(){
				return state == TmMemberStatusInfo.State_ing;
			}
			
			public boolean isCalling(){
				return state == TmMemberStatusInfo.State_calling;
			}
			
			
			/**
			 * Copies from this bean into anotherBean, and only when at least one of the ten
			 * compared fields differs; returns true exactly in that case. local_imgRes and
			 * local_isForAddNewMember are neither compared nor copied, so UI flags on anotherBean
			 * survive the update. anotherBean must not be null.
			 */
			public boolean copyDataToAnotherBean(TmMemberStatusInfo anotherBean){
				boolean isChange = false;
				if(anotherBean.getCalloutFlag() != this.getCalloutFlag() ||
				anotherBean.getCanListen() != this.getCanListen() ||
				anotherBean.getIsMute() != this.getIsMute() ||
				anotherBean.getState() != this.getState() ||
				
				anotherBean.getEnterTime() != this.getEnterTime()||
				anotherBean.getLeaveTime() != this.getLeaveTime()||
				anotherBean.getMemberId() != this.getMemberId()||
				!sameText(anotherBean.getMemberName(), this.getMemberName())||
				!sameText(anotherBean.getMemberPhone(), this.getMemberPhone())||
				anotherBean.getMemberRole() != this.getMemberRole()
						){
					isChange = true;

					anotherBean.setCalloutFlag( this.getCalloutFlag());
					anotherBean.setCanListen( this.getCanListen());
					anotherBean.setEnterTime( this.getEnterTime());
					anotherBean.setIsMute( this.getIsMute());
					anotherBean.setLeaveTime( this.getLeaveTime());
					anotherBean.setMemberId( this.getMemberId());
					anotherBean.setMemberName( this.getMemberName());
					anotherBean.setMemberPhone( this.getMemberPhone());
					anotherBean.setMemberRole( this.getMemberRole());
					anotherBean.setState( this.getState());
				}
				return isChange;
			}
			
			/** Null-safe comparison of string contents. */
			private static boolean sameText(String first, String second){
				return first == null ? second == null : first.equals(second);
			}
			
			/**
			 * Compares only canListen, isMute and state; a difference only in name, phone, times,
			 * role or callout flag returns false here, even though copyDataToAnotherBean would
			 * report a change.
			 */
			public boolean isStateChange(TmMemberStatusInfo newBean){
				return (getCanListen()!=newBean.getCanListen() || 
						getIsMute()!=newBean.getIsMute() || 
						getState() != newBean.getState());
			}
			
			@Override
			public String toString() {
				return "TmMemberStatusInfo|memberPhone<"+this.memberPhone+">memberRole<"+memberRole+">state<"+state+">";
			}
	   
	   
}
