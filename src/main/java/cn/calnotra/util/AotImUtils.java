/*
 * Sends a text chat message to a user looked up by number and records it locally. When the IM
 * connection is offline it only shows a toast and calls loginStatus(0). Otherwise it builds and
 * sends the message, stores it in the chat record table, appends it to the open conversation if
 * that is the same one-to-one chat, and updates the contact's last-message cache.
 */
package cn.calnotra.util;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;

import java.util.ArrayList;
import java.util.UUID;

public class AotImUtils {
	public static void sendTextImMessage(int simbaNum,String msg){
		if(!AotImCom.getInstance().isOnLine()) {
			//没有连接的服务器
			ToastUtils.display(SimbaApplication.mContext, R.string.link_has_been_disconnected);
			AotImCom.getInstance().loginStatus(0);
			return;
		}else{
			UserInfoBean userInfoBean = UserCacheManager.getInstance()
					.getUserInfoBySimbaid(simbaNum);
			
			// The simbaid comparison rejects a cached entry whose number differs from the one
			// asked for.
			if(userInfoBean == null || userInfoBean.simbaid != simbaNum){
				ToastUtils.display(SimbaApplication.mContext, "未找到该用户");
				return;
			}
			//封装发送消息
			SimbaChatMessage im_msg = obtainMessage(msg, userInfoBean.simbaid, userInfoBean.userid);
			ChatContactBean contact = ChatContactData.getInstance().addContactByUserId(userInfoBean.userid);
			AotImCom.getInstance().sendChatMessage(im_msg);
			DaoFactory.getInstance().getChatRecordDao().insert(im_msg);
			ChatContactBean curContact = CurrentChatData.getInstance().getCurrentChatContact();
			// Only a type 1 conversation whose sessionId equals the recipient's userid is this
			// chat, so only then does the live message list get the entry, created first if null.
			if((contact!=null && curContact!=null) 
					&& (curContact.type == 1 && curContact.sessionId == userInfoBean.userid)){
				if(CurrentChatData.getInstance().mList==null){
					CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
				}
				CurrentChatData.getInstance().mList.add(im_msg);
			}
			LastMsgCacheManager.getInstance().put(contact, im_msg);
		}
	}
	
	private static SimbaChatMessage obtainMessage(String content, int simbaid, int userid){
		SimbaChatMessage msg = new SimbaChatMessage();
		msg.mTime = System.currentTimeMillis();
		msg.mContent = content;
		msg.mContactType = 1;
		msg.mSimbaid = simbaid;
		msg.mMsgType = SimbaChatMessage.TEXTTYPE;
		msg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
		// A random UUID gives each outgoing message its own id.
		msg.id = UUID.randomUUID().toString();
		msg.mSessionid = userid;
		msg.mShow = 1;//显示
		return msg;
	}
}
