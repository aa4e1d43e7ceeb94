/*
 * Turns a finished call record into a chat message in the conversation with the other party. It
 * stores the message through the chat record DAO and then queues it for display with MsgQueue.
 */
package com.mitatec.observer;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import java.util.UUID;

public class CallRecordObserver implements CallRecordObserverListener{

	@Override
	public void update(CallRecordBean callRecordBean) {
		/** 电话为空或者电话号码不存在 直接返回 不做任何操作 */
		if(callRecordBean==null||TextUtil.isEmpty(callRecordBean.phone_number)){
			return;
		}
		int userid;// 通话里面很多需要这边对方的userId
		String callId = callRecordBean.phone_number;
		// The phone number is parsed as an integer ID and mapped to a user ID.
		userid = UserCacheManager.getInstance().getUserIdBySimbaId(RegexUtils.getInt(callId));
		// Calls with the current user or with an unknown user (0) produce no message.
		if(userid == GlobalVarData.getInstance().getCurrentUserId() ||userid == 0) return;
		//构建SimbaChatMessage
		SimbaChatMessage msg = new SimbaChatMessage();
		msg.id = UUID.randomUUID().toString();
		if(!callRecordBean.isVideoCall){
			msg.mMsgType = SimbaChatMessage.AUDIO_TALK_TYPE;
		}else{
			msg.mMsgType = SimbaChatMessage.VIDEO_TALK_TYPE;
		}
		msg.mContactType = 1;
		// Incoming and missed calls go from the other party to the current user; any other call
		// type is treated as outgoing, with the direction reversed.
		if("in".equals(callRecordBean.call_type)){
			msg.mFromId = userid;
			msg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
			// A positive call time shows the formatted duration; otherwise the not-established
			// text is used.
			if(callRecordBean.call_time > 0){
				msg.mContent = "通话时长:"+CommonUtil.formatLongToTimeStr(callRecordBean.call_time);
			}else{
				msg.mContent = SimbaApplication.mContext.getString(R.string.phone_has_not_been_established);
			}
		}else if("miss".equals(callRecordBean.call_type)){
			msg.mFromId = userid;
			msg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
			msg.mContent = SimbaApplication.mContext.getString(R.string.phone_has_not_been_established);
		}else{
			msg.mFromId = GlobalVarData.getInstance().getCurrentUserId();;
			msg.mToUserId = userid;
			if(callRecordBean.call_time>0){
				msg.mContent = "通话时长 : "+CommonUtil.formatLongToTimeStr(callRecordBean.call_time);
			}else{
				msg.mContent = SimbaApplication.mContext.getString(R.string.phone_has_not_been_established);
			}
		}
		// The session is always keyed by the other party's ID, whatever the direction.
		msg.mSessionid = userid;
		msg.mTime = callRecordBean.system_time;
		msg.mShow = 1;
		// The message is stored before it is queued for display.
		DaoFactory.getInstance().getChatRecordDao().insert(msg);
		//通知
		MsgQueue.getInstance().attachShow(msg);
	}

	@Override
	public void clear() {
		
	}

}
