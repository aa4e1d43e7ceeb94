/*
 * Describes one item in the discover list: a name, an icon resource, a memo, an item type from the
 * ITEMTYPE constants, and optionally a click listener or a channel.
 */
package cn.calnotra.bean;

import android.view.View;

import cn.calnotra.activity.R;

public class DiscoverBean {
	public String mName;
	public int mImgResid;
	public int mType;
	public static final int ITEMTYPE_EMPTY = -1;//底部空白item
	public static final int ITEMTYPE_NOTICE = 0; //公告
	public static final int ITEMTYPE_PHONE_MEETING = 1;//电话会议
	public static final int ITEMTYPE_MINEFILE = 4;   //文件存储
	public static final int ITEMTYPE_SHARESPACE = 5;
	public static final int ITEMTYPE_CHANNEL = 6;
	public static final int ITEMTYPE_TM_HISTORY = 7;// tm列表项
	public static final int ITEMTYPE_CALL = 8;
	
	public Channel channel;
	
	public String memo;
	public View.OnClickListener onClickListener;
	
	/**
	 * Sets only the type, as for the blank ITEMTYPE_EMPTY footer item; the name, memo and icon
	 * stay unset.
	 */
	public DiscoverBean(int type){
		mType=type;
	}
	
	public DiscoverBean(String nameStr, String memo,int resid, int type) {
		this.mName = nameStr;
		this.mImgResid = resid;
		this.mType = type;
		this.memo = memo;
	}
	
	/**
	 * The channel must be non-null. Its name is copied, and the item always gets the channel icon
	 * and ITEMTYPE_CHANNEL.
	 */
	public DiscoverBean(Channel c){
		channel = c;
		mName = c.channelName;
		mImgResid = R.drawable.i_discoverfrag_channel;
		mType=ITEMTYPE_CHANNEL;
	}
	
	public DiscoverBean(String nameStr, String memo,int resid, int type, View.OnClickListener l) {
		this.mName = nameStr;
		this.mImgResid = resid;
		this.mType = type;
		this.memo = memo;
		this.onClickListener = l;
	}
}
