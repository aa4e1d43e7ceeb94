/*
 * Represents one entry in the chat session list, such as a user, group, discussion, department,
 * notice, device or push conversation, identified by session id, type and ccuserid. getContactName
 * builds the display name from the user and group caches, the department and company DAOs, the
 * device list or fixed strings, and remembers the last non-empty result in contactName.
 * Device-type entries keep their devices in mDeviceList, which is filled through the constructor,
 * setMyDevice or addDevice. Equality compares session id, type and ccuserid together.
 */
package cn.calnotra.bean;

import android.text.TextUtils;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.receiver.AotImCallReceiverHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatContactBean implements Serializable {
	/**
	 * 用户
	 */
	public static final int USERTYPE = 1;
	/**
	 * 群组
	 */
	public static final int GROUPTYPE = 2;
	/**
	 * 讨论组
	 */
	public static final int DISCUSSIONTYPE = 3;
	/**
	 * 部门
	 */
	public static final int DEPARTTYPE = 4;
	/**
	 * 消息中心
	 */
	public static final int SYSTEMMSGTYPE = 5;
	public static final int NOTICEMSGTYPE = 6;
	public static final int MYDEVICETYPE = 7;
	public static final int NETWORK_DISCONNECT = 8;
	
	public static final int PUSHMSGTYPE = 9;
	
	public static final String USERID = "userid";
	public static final String CCUSERID = "ccUserid";
	public static final String COMPANYID = "companyid";
	public static final String DEPARTID = "departid";
	public static final String GROUPID = "groupid";
	
	public static final String CONTACTNAME = "contactname";
	public static final String CONTACTTYPE = "contacttype";
	
	public int sessionId ;//用户id 群组id 部门id
	public int type; // 类型，用户，群组
	/**
	 * Used by department sessions: when non-zero, the nickname of this online user is put in front
	 * of the department name.
	 */
	public int ccuserid;// 部门在线用户Id
	public MessageBean lastmsg;// 最后一条消息
	public String contactName;
	public long setTop = 0;//设置置顶时间
	public long time = 0;
	protected List<MyDeviceBean> mDeviceList = new ArrayList<MyDeviceBean>(2);

	public ChatContactBean() {
	}
	
	public ChatContactBean(int type){
		this.type = type;
	}
	
	/**
	 * Turns the entry into a device session that holds just the given device; a null bean leaves
	 * the list empty.
	 */
	public ChatContactBean(MyDeviceBean bean){
		type = MYDEVICETYPE;
		if(mDeviceList != null){
			mDeviceList.clear();
		}
		if(bean!=null){
			mDeviceList.add(bean);
		}
	}
	
	public void setMyDevice(MyDeviceBean my){
		if(my!=null){
			mDeviceList.add(my);
		}
	}
	
	public List<MyDeviceBean> getMyDevices(){
		return mDeviceList;
	}
	
	public void addDevice(MyDeviceBean bean){
		if(bean!=null){
			if(mDeviceList == null){
				mDeviceList = new ArrayList<MyDeviceBean>(3);
			}
			mDeviceList.add(bean);
		}
	}
	
	/**
	 * Push entries return the stored contactName as it is; every other type is worked out again
	 * from the current session fields.
	 */
	public String getContactName() {
		if(type == PUSHMSGTYPE){
			return this.contactName;
		}else{
			return getContactName(sessionId, type, ccuserid);
		}
	}
	
	@Override
	public String toString()
	{
		return String.format("sessionid=%s,ccuserid=%s,type=%s", sessionId,ccuserid,type);
	}
	
	public static ChatContactBean getNoticeChatContact(){
		ChatContactBean ccb = new ChatContactBean() ;
		ccb.type = NOTICEMSGTYPE ;
		return ccb ;
	}

	public String getContactName(int sessionid, int type, int ccUserid) {
		String contactNameTemp="" ;
		switch (type) {
		case USERTYPE:// 用户 单聊
			UserInfoBean userbean = UserCacheManager.getInstance().getUserInfoByUserId(sessionid);
			// When the user is no longer cached, the contact row is deleted and broadcast 256 is
			// sent. The name stays empty, so the previously stored contactName is returned.
			if (null == userbean) {
				DaoFactory.getInstance().getChatContactDao().deleteContact(sessionid, ccUserid, type);
                AotImCallReceiverHandle.sendBroadcast(256);
				break;
			}
			contactNameTemp = userbean.getUnitNickName();
			break;
		case GROUPTYPE:// 群组
		case DISCUSSIONTYPE:// 讨论组
			GroupBean group = GroupCacheManager.getInstance().getGroup(sessionid);
			if(group!=null && group.gid==sessionid){
				contactNameTemp = group.groupName;
			}else{
				contactNameTemp = sessionid + "";
			}
			break;
		case DEPARTTYPE:// 部门
			DepartBean mdepartbean = DaoFactory.getInstance().getDepartDao().searchDepart(sessionid);
			// A department with id 0 counts as not found. The name then falls back to the company
			// name, but only when the company id equals sessionid.
			if (null != mdepartbean && mdepartbean.departId != 0) {
				contactNameTemp = mdepartbean.departName;
			} else {
				CompanyBean companybean = DaoFactory.getInstance().getCompanyDao().search();
				if (companybean != null && companybean.id == sessionid) {
					contactNameTemp = companybean.name;
				}
			}
			
			//部门在线用户
			if(ccUserid!=0){
				UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(ccUserid);
				if(user != null)
					contactNameTemp = user.getUnitNickName()+"+"+contactNameTemp;
				else
					contactNameTemp = ccUserid+"+"+contactNameTemp;
			}
			break;
		case SYSTEMMSGTYPE:// 系统消息
			contactNameTemp = "验证消息";
			break;
		case NOTICEMSGTYPE:// 公告消息
			contactNameTemp = "公告消息";
			break;
		case MYDEVICETYPE://我的设备
			if(null != mDeviceList && mDeviceList.size()>0){
				StringBuilder sb = new StringBuilder();
				MyDeviceBean bean = mDeviceList.get(0);
				// One device gives its login plus "(在线)". With two or more devices only the first
				// two are joined, the second through getDeviceLogin2, giving a name such as
				// "A+B(在线)".
				if(mDeviceList.size() == 1){
					final MyDeviceBean temp = mDeviceList.get(0);
					if(null != temp){
						sb.append(temp.getDeviceLogin());
					}
					sb.append("(在线)");
					contactNameTemp = sb.toString();
				}else if(mDeviceList.size()>1){
					MyDeviceBean temp = mDeviceList.get(0);
					if(null != temp){
						sb.append(temp.getDeviceLogin());
					}
					temp = mDeviceList.get(1);
					if(null != temp){
						sb.append("+");
						sb.append(temp.getDeviceLogin2());
					}
					sb.append("(在线)");
					contactNameTemp = sb.toString();
				}
			}else{
				contactNameTemp = "我的设备";
			}
			break;
			
		case PUSHMSGTYPE:
			break;
		case NETWORK_DISCONNECT:
			contactNameTemp = SimbaApplication.mContext.getString(R.string.network_disconnect);
			break;
		}
		
		// Non-empty names are trimmed and remembered in contactName. An empty result, as for
		// PUSHMSGTYPE or an unknown type, falls back to the last remembered name.
		if(!TextUtils.isEmpty(contactNameTemp)){
			//去除字符串两端的空格
			contactNameTemp = contactNameTemp.trim();
			this.contactName = contactNameTemp ;
		}else{
			contactNameTemp = this.contactName ;
		}
		
		return contactNameTemp;
	}

	public int getSessionId() {
		return sessionId;
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof ChatContactBean) {
			ChatContactBean temp = (ChatContactBean) object;
			if (temp.sessionId == sessionId && temp.type == type && temp.ccuserid==ccuserid) {
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return type;
	}

	public boolean isSetTop(){
		return setTop!=0;
	}
}
