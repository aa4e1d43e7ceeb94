/*
 * Holds shared sizing and click handling for the service-message views. getBigImgWidth gives the
 * width that the large image areas are sized to. The two toReadDetail overloads open a message's
 * detail page and send the read request only while the message is still unread.
 */
package cn.calnotra.view.servicemsg;

import android.content.Context;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.PushMsgSetReadCache;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgSubcontent;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.UIUtils;

public class ConfigForViewMsg {
	
	/**
	 * 左右边距四边和
	 */
	private final static int marginTotalWidth=30;
	
	/**
	 * 内边距四边和
	 */
	private final static int padingTotalWidth=20;
	
	/**
	 * ListView的偏移宽度
	 */
	private final static int cutWidth=50;
	
	/**
	 * 大图片占用控件的宽度
	 * 已计算ListView的偏移
	 * @return
	 */
	public static int getBigImgWidth(){
		// The screen width has cutWidth subtracted as is; for example, a screen width of 1080
		// gives 1080 - 50 = 1030.
		int screenWidth=UIUtils.getScreenWidth(SimbaApplication.mContext);
		
		int returnWidth=screenWidth-cutWidth;
		
		return returnWidth;
	}
	
	/**
	 * 跳转显示详情
	 * @param context
	 * @param bean
	 */
	public static void toReadDetail(Context context,MbMsgInfo bean){
		ActivityUtil.toWebViewActivityAppendToken(context,bean.getDetailUrl());
		
		//1.若该消息未读，先发送该消息为已读的请求且设置为已读；若该消息为已读，则本次点击不发送该消息的已读请求
		if(!bean.isRead()){
			PushMsgSetReadCache.getInstance().sendRemoteRead(bean.getMsgId(), bean.getMsgType(), bean);
			PushMsgSetReadCache.getInstance().setLocalRead(bean);
		}
	}
	
	/**
	 * Used for sub-items of a multi-item message. The detail URL comes from the sub-item, but the
	 * unread check uses parentStatus, which ViewMsgMore copies from the parent's isRead. The read
	 * request sends the sub-item's id with the parent's type and object, and the local read mark
	 * goes on the parent msgInfo.
	 */
	public static void toReadDetail(Context context,MbMsgSubcontent bean,MbMsgInfo msgInfo){
		ActivityUtil.toWebViewActivityAppendToken(context,bean.getDetailUrl());
		
		//1.若该消息未读，先发送该消息为已读的请求且设置为已读；若该消息为已读，则本次点击不发送该消息的已读请求
		if(!bean.parentStatus){
			PushMsgSetReadCache.getInstance().sendRemoteRead(bean.getMsgId(), msgInfo.getMsgType(), msgInfo);
			PushMsgSetReadCache.getInstance().setLocalRead(msgInfo);
		}
	}
	

}
