/*
 * Wraps an MbMsgInfo for list display, with four row types and an optional preformatted time
 * string. getCurrentMSGTYPE derives the row type from the info's uiType, and a bean without info
 * is a time row.
 */
package cn.calnotra.bean;

import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.util.TimeUtils;

public class ServiceMsgBean {

	public static final int MSGTYPE_ONE_img = 0;
	public static final int MSGTYPE_ONE_txt = 1;
	public static final int MSGTYPE_MORE = 2;
	public static final int MSGTYPE_time = 3;
	
	/**
	 * Matches the four row-type constants 0 to 3.
	 */
	public static final int TYPE_COUNT = 4;
	
	private int defaultMSGTYPE = MSGTYPE_time;
	
	public MbMsgInfo mbMsgInfo;
	private String strTime = "";
	
	public String getStrTime() {
		return strTime;
	}
	
	/**
	 * strTime stays "" with this constructor.
	 */
	public ServiceMsgBean(MbMsgInfo mbMsgInfo) {
		this.mbMsgInfo = mbMsgInfo;
	}
	
	public ServiceMsgBean(MbMsgInfo mbMsgInfo, long time) {
		this.mbMsgInfo = mbMsgInfo;
		strTime = TimeUtils.parseDate(TimeUtils.getDate(time), 1);
	}
	
	public int getCurrentMSGTYPE() {
		//有消息时由uiType得出类型，最小为0
		if(mbMsgInfo != null){
			// Shifts uiType down by one and raises values below 0 to 0: uiType 1 gives 0 (image),
			// 2 gives 1, 3 gives 2, and 0 or less gives 0.
			return mbMsgInfo.uiType - 1 < 0 ? 0 : mbMsgInfo.uiType - 1;
		}
		return defaultMSGTYPE;
	}

	public void setMsgReadStatus() {
		if(mbMsgInfo != null){
			mbMsgInfo.setMsgReadStatus();
		}
	}
	
}
