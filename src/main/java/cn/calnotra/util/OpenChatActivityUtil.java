/*
 * Opens ChatActivity for one conversation, passing its kind as the "contacttype" extra together
 * with its id and display name. openChatActivityByContact dispatches on ChatContactBean.type to
 * the helper for that kind. Each helper drops the request when the context is missing or the id is
 * unusable. Chats with oneself and department chats get extra handling before the activity starts.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.Intent;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.manager.OrganizationManager;

public class OpenChatActivityUtil {
	/**
	 * 根据会话对象类型打开聊天界面
	 *
	 * @param contact
	 * @param mContext
	 * @param lefttitle
	 */
	public static void openChatActivityByContact(ChatContactBean contact, Context mContext, String lefttitle) {
		if(contact==null||mContext==null)
			return;
		
		// Types 1, 2, 3, 4 and 7 map to user, group, discussion, department and own-device chats;
		// any other type opens nothing.
		switch (contact.type) {
		case 1:
			openChatActivityByUser(contact.getSessionId(), mContext);
			break;
		case 2:
			openChatActivityByGroup(contact.getSessionId(), contact.getContactName(), mContext);
			break;
		case 3:
			openChatActivityByDiscussion(contact.getSessionId(), contact.getContactName(), mContext);
			break;
		case 4:
			// Calls the overload that passes the contact's stored ccuserid through as is, without
			// checking department membership.
			openChatActivityByDepart(contact.getSessionId(), contact.ccuserid, contact.getContactName(), mContext);
			break;
		case 7:
			openChatActivityByMyDevice(mContext);
			break;
		}
	}
	
	public static void openChatActivityByUser(int userid,Context mContext){
		// User ids of 1 or below are ignored and start nothing.
		if(mContext==null||userid<=1){
			return ;
		}
		// A chat with the logged-in user's own id opens the own-device conversation instead.
		if(userid==GlobalVarData.getInstance().getCurrentUserId()){
		    openChatActivityByMyDevice(mContext);
		}else{
		    Intent intent=new Intent(mContext,ChatActivity.class);
		    intent.putExtra("contacttype", 1);
		    intent.putExtra("userid", userid);
		    
		    mContext.startActivity(intent);
		}
	}
	
	public static void openChatActivityByMyDevice(Context mContext){
		if(mContext==null){
			return ;
		}
		    Intent intent=new Intent(mContext,ChatActivity.class);
		    // Type 7 carries no id extra; the type alone identifies the screen.
		    intent.putExtra("contacttype", 7);
		    mContext.startActivity(intent);
	}
	
	public static void openChatActivityByGroup(int gid,String groupname,Context mContext){
		// A group id of 0 counts as no group.
		if(mContext==null||gid==0){
			return ;
		}
		
		Intent intent=new Intent(mContext,ChatActivity.class);
	    intent.putExtra("contacttype", 2);
	    intent.putExtra("groupid", gid);
	    intent.putExtra("contactname", groupname);
	    
	    mContext.startActivity(intent);
	}
	
	public static void openChatActivityByDiscussion(int gid,String groupname,Context mContext){
		if(mContext==null||gid==0){
			return ;
		}
		
		Intent intent=new Intent(mContext,ChatActivity.class);
	    // Same extras as a group chat, but with contacttype 3; the id still goes under "groupid".
	    intent.putExtra("contacttype", 3);
	    intent.putExtra("groupid", gid);
	    intent.putExtra("contactname", groupname);
	    
	    mContext.startActivity(intent);
	}
	
	public static void openChatActivityByDepart(int departid, String name, Context mContext){
		if(mContext == null || departid == 0){
			return ;
		}
		
		Intent intent = new Intent(mContext, ChatActivity.class);
	    intent.putExtra("contacttype", 4);
	    // When the department has no member by this check, the current user is passed as ccUserid.
	    // The title then becomes the current user's name, a plus sign and the department name,
	    // such as "me+Sales".
	    if(!OrganizationManager.getInstance().hasDepartUser(departid, true)){//部门不包含用户时，拉自己加入进去
	    	intent.putExtra("ccUserid", GlobalVarData.getInstance().getCurrentUserId());
	    	
	    	StringBuffer sb = new StringBuffer();
	    	sb.append(GlobalVarData.getInstance().getCurrentUserName()).append("+").append(name);
	    	name = sb.toString();
	    }
	    intent.putExtra("departid", departid);
	    intent.putExtra("contactname", name);
	    
	    mContext.startActivity(intent);
	}
	/**
	 * 尝试着通过ContractType.DEPART和CCuserId
	 *  组合成一个拉人的接口
	 * @param departid
	 * @param ccuserid
	 * @param departName
	 * @param mContext
	 */
	public static void openChatActivityByDepart(int departid,int ccuserid, String departName, Context mContext){
		if(mContext == null || departid == 0){
			return ;
		}
		
		Intent intent = new Intent(mContext, ChatActivity.class);
	    intent.putExtra("contacttype", 4);
	    	// ccuserid is passed exactly as given, 0 included.
	    	intent.putExtra("ccUserid", ccuserid);
	    	
	    intent.putExtra("departid", departid);
	    intent.putExtra("contactname", departName);
	    
	    mContext.startActivity(intent);
	}
	
}
