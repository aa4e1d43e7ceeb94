/*
 * Holds one department's id, name, parent, order and visibility flag, loaded either from a DOM
 * element or from an XmlPullParser. On the DOM path the visibility comes from
 * DepartShowPermissionsCache and can be overridden by the parent's flag. Message-prompt settings
 * are stored in shared preferences for each current user and department, and the instance and
 * static variants use the same key.
 */
package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.DepartShowPermissionsCache;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

public class DepartBean {
	private static final String TAG = DepartBean.class.getName();
	public int departId; // id
	public String departName; // 名称
	public int parentDepartId; // 上级部门id
	public int orderid = 0; // 顺序
	/**
	 * 0 means shown and any non-zero value means hidden, as the DOM constructor sets it.
	 */
	private int uaceView; // 是否显示

	public DepartBean() {
	}
	
	public DepartBean(int uaceView) {
		this.uaceView = uaceView;
	}
	
	/**
	 * 加载本地存储部门使用
	 * @param ele
	 * @param parentUaceView
	 */
	public DepartBean(Element ele,int parentUaceView){
		this.departId = RegexUtils.getInt(ele.getAttribute("id"));
		this.orderid = RegexUtils.getInt(ele.getAttribute("clan_order"));
		this.departName = ele.getAttribute("name");
		this.uaceView = DepartShowPermissionsCache.getInstance().getShowDepartViewByDepartid(departId) ? 0 : 1;
		//父部门不显示，则这里也不显示
		if(uaceView == 0 && parentUaceView != 0){
			SimbaLog.i(TAG,String.format("departName=%s,uaceView=%s,parentUaceView=%s", departName,uaceView,parentUaceView));
			uaceView = parentUaceView;
		}
	}
	
	/**
	 * 加载本地xml使用
	 * 
	 * @param parser
	 * @param parentDepart
	 * @param views
	 */
	public DepartBean(XmlPullParser parser, int parentDepart,int views) {
		// A null parser leaves every field at its default, so departId stays 0.
		if (parser != null) {
			this.departName = parser.getAttributeValue("", "name");
			this.departId = RegexUtils.getInt(parser.getAttributeValue("","id"));
			this.parentDepartId = parentDepart;
			this.uaceView = views;
		}
	}

	public int getUaceView() {
		return uaceView;
	}

	
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("DepartBean:departName="+this.departName);
		return strBuf.toString();
	}
	
	/**
	 * 是否提醒消息
	 * @return
	 */
	public boolean isPromptMsg() {	
		// The key has the form "<userId>_depart_<departId>_prompt", and prompting defaults to true
		// when nothing has been stored.
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", true);
	}

	/**
	 * 设置消息提醒
	 * @param prompt
	 */
	public void setPromtMsg(boolean prompt) {
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", prompt);
	}
	
	/**
	 * 是否提醒消息
	 * @return
	 */
	public static boolean isPromtMsg(int departId) {	
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", true);
	}
	
	/**
	 * 设置消息提醒
	 * @param prompt
	 */
	public static void setPromptMsg(int departId,boolean prompt) {
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_depart_"+departId+"_prompt", prompt);
	}
}
