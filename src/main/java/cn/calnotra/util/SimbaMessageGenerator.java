/*
 * Builds locally generated prompt messages for one-to-one, group, discussion and department
 * conversations, saves each through the chat record DAO, and also adds it to CurrentChatData's
 * in-memory list when the open chat has the same contact type and session. Each guide method first
 * reads a boolean flag through SharePrefs, keyed by prompt kind, session id and current user and
 * defaulting to true, and clears it at once. It then produces text only when the chat record count
 * for that session is zero. The group-style guides list other members' names in the text.
 * generator(ChatContactBean) picks the guide by contact type.
 */
package cn.calnotra.util;

import android.text.TextUtils;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 结构型消息生成器
 */
public class SimbaMessageGenerator {

	public static void generatorFriendGuidMsg(int fid, int toid, String friendName) {
		// Creates the friend prompt only when no chat record is counted for this session id with
		// contact type 1.
		int count = DaoFactory.getInstance().getChatRecordDao().searchCount(fid, 0, 1);
		if (count <= 0) {
			String title = String.format("你和%s已经是好友了，现在可以开始聊天了",friendName);
			generatorUserMsg(fid,toid,title,8);
		}
	}
	
	public static SimbaChatMessage generatorUserMsg(int fid, int toid, String title) {
		return generatorUserMsg(fid, toid, title, 8);
	}
	
	/**
	 * Session id is the sender id, so the message lands in the conversation with fid; contact type
	 * 1 marks it one-to-one and mShow 1 is set for every generated message.
	 */
	public static SimbaChatMessage generatorUserMsg(int fid, int toid, String title, int msgType) {
		SimbaChatMessage msg = new SimbaChatMessage();
		msg.id = UUID.randomUUID().toString();
		msg.mFromId = fid;
		msg.mToUserId = toid;
		msg.mMsgType = msgType;
		msg.mSessionid = fid;
		msg.mTime = System.currentTimeMillis();
		msg.mContactType = 1;
		msg.mContent = title;
		msg.mShow = 1;
		DaoFactory.getInstance().getChatRecordDao().insert(msg);
		// Appending to the open chat's list only when type and session match lets a visible
		// conversation show the message without reloading; the list is created lazily if absent.
		ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
		if (contact != null && contact.type == 1 && contact.sessionId == fid) {
			if(CurrentChatData.getInstance().mList == null) {
				CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
			}
			CurrentChatData.getInstance().mList.add(msg);
		}
		return msg;
	}
	
	public static void generatorUserGuidMsg(int fid, String friendName, int msgType) {
		// The flag is cleared before the record count is checked, so the prompt is attempted at
		// most once per friend and current user, even when records exist and nothing is generated.
		if(SharePrefs.get(SimbaApplication.mContext,
				String.format("userGuidMsg_%s_%s", fid, GlobalVarData.getInstance().getCurrentUserId()), true)) {
			//更新聊天引导标记
			SharePrefs.set(SimbaApplication.mContext, 
					String.format("userGuidMsg_%s_%s", fid, GlobalVarData.getInstance().getCurrentUserId()), false);
			
			int count = DaoFactory.getInstance().getChatRecordDao().searchCount(fid, 0, 1);
			if (count <= 0) {
				String title = String.format("你现在可以给[%s]发送消息了",friendName);
				generatorUserMsg(fid, GlobalVarData.getInstance().getCurrentUserId(), title, msgType);
			}
		}
	}
	
	public static void generatorGroupGuidMsg(int adminid, int toid, int gid, String groupName) {
		generatorGroupGuidMsg(adminid, toid, gid, groupName, 8);
	}
	
	public static void generatorGroupGuidMsg(int adminid, int toid, int gid, String groupName, int msgType) {
		SimbaChatMessage msg = new SimbaChatMessage();
		if(SharePrefs.get(SimbaApplication.mContext,
				String.format("groupGuidMsg_%s_%s", gid, GlobalVarData.getInstance().getCurrentUserId()), true)) {
			//更新聊天引导标记
			SharePrefs.set(SimbaApplication.mContext, 
					String.format("groupGuidMsg_%s_%s", gid, GlobalVarData.getInstance().getCurrentUserId()), false);
			int count = DaoFactory.getInstance().getChatRecordDao().searchCount(gid, 0, 2);
			if (count <= 0) {
				// A null name falls back to the cached group, accepted only if its gid matches;
				// otherwise the text keeps a null name.
				if(groupName == null) {
					GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
					if(group != null && group.gid == gid) {
						groupName = group.groupName;
					}
				}
				int index = 0;
				StringBuilder buf = new StringBuilder();
				List<GroupRelationBean> list = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid);
				// Joins names of members other than the current user, skipping null entries and
				// empty names. index increments until 30 and breaks on the next accepted name, so
				// up to 31 names are appended; with 40 eligible members, 31 are listed.
				for(GroupRelationBean gr : list) {
					int currentid = GlobalVarData.getInstance().getCurrentUserId();
					if(gr != null && !TextUtils.isEmpty(gr.username) && gr.userid != currentid) {
						if(index == 0) {
							buf.append(gr.username);
						} else {
							buf.append("、" + gr.username);
						}
						if(index < 30) {
							index++;
						} else {
							break;
						}
					}
				}
				
				String title = String.format("你现在可以往[%s]群发消息了",groupName);
				// The member clause is added only when at least one other named member was found.
				if(buf.length() > 0) {
					title += String.format(",该群的所有成员(包含%s)都能收到消息", buf.toString());
				}
				generatorGroupMsg(adminid, gid, title, msgType);
			}
		}
	}
	
	
	public static SimbaChatMessage generatorGroupMsg(int fromid, int gid, String title, int msgType) {
		SimbaChatMessage msg = new SimbaChatMessage();
		msg.id = UUID.randomUUID().toString();
		msg.mFromId = fromid;
		// A sender equal to the current user is stored as 0; with current user 42 and fromid 42,
		// mFromId becomes 0. The receiver is always the current user.
		if (msg.mFromId == GlobalVarData.getInstance().getCurrentUserId()) {
			msg.mFromId = 0;
		}
		msg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
		msg.mMsgType = msgType;
		msg.mSessionid = gid;
		msg.mTime = System.currentTimeMillis();
		msg.mContactType = 2;
		msg.mContent = title;
		msg.mShow = 1;
		DaoFactory.getInstance().getChatRecordDao().insert(msg);
		ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
		if (contact != null
				&& contact.type == 2
				&& contact.sessionId == gid) {
			if(CurrentChatData.getInstance().mList == null) {
				CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
			}
			CurrentChatData.getInstance().mList.add(msg);
		}
		return msg;
	}
	
	public static SimbaChatMessage generatorGroupMsg(int fromid, int gid, String title) {
		return generatorGroupMsg(fromid, gid, title, 8);
	}
	
	
	public static void generatorDiscussionGuidMsg(int adminid, int toid, int gid, String groupName, int msgType) {
		SimbaChatMessage msg = new SimbaChatMessage();
		if(SharePrefs.get(SimbaApplication.mContext,
				String.format("discussionGuidMsg_%s_%s", gid, GlobalVarData.getInstance().getCurrentUserId()), true)) {
			//更新聊天引导标记
			SharePrefs.set(SimbaApplication.mContext, 
					String.format("discussionGuidMsg_%s_%s", gid, GlobalVarData.getInstance().getCurrentUserId()), false);
			
			// Same once-per-flag and empty-session gate as the group guide, using contact type 3;
			// the message is built directly here instead of through generatorGroupMsg.
			int count = DaoFactory.getInstance().getChatRecordDao().searchCount(gid, 0, 3);
			if (count <= 0) {
				msg.id = UUID.randomUUID().toString();
				msg.mFromId = adminid;
				msg.mToUserId = toid;
				msg.mMsgType = msgType;
				msg.mSessionid = gid;
				msg.mShow = 1;
				msg.mTime = System.currentTimeMillis();
				msg.mContactType = 3;
				if(groupName == null) {
					GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
					if(group != null && group.gid == gid) {
						groupName = group.groupName;
					}
				}
				
				int index = 0;
				StringBuilder buf = new StringBuilder();
				List<GroupRelationBean> list = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid);
				for(GroupRelationBean gr : list) {
					int currentid = GlobalVarData.getInstance().getCurrentUserId();
					if(gr != null && !TextUtils.isEmpty(gr.username) && gr.userid != currentid) {
						if(index == 0) {
							buf.append(gr.username);
						} else {
							buf.append("、" + gr.username);
						}
						if(index < 30) {
							index++;
						} else {
							break;
						}
					}
				}
				
				// The suffix is appended only when the name count reached 30 and the relation
				// list, counting skipped entries, holds more than 30 rows.
				if(index == 30 && list.size() > index) {
					buf.append("等");
				}
				
				msg.mContent = String.format("你现在可以往[%s]群发消息了",groupName);
				if(buf.length() > 0) {
					msg.mContent += String.format(",该讨论组的所有成员(包含%s)都能收到消息", buf.toString());
				}
				DaoFactory.getInstance().getChatRecordDao().insert(msg);
				// A discussion message enters the open list only when the open contact is type 3
				// with this session id.
				ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
				if (contact != null && contact.type == 3 && contact.sessionId == gid) {
					if(CurrentChatData.getInstance().mList == null) {
						CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
					}
					CurrentChatData.getInstance().mList.add(msg);
				}
			}
		}
	}
	
	public static void generatorDepartGroupGuidMsg(int userid, int gid, int ccuserid, int msgType) {
		if(SharePrefs.get(SimbaApplication.mContext,
				String.format("departGroupGuidMsg_%s_%s", gid, GlobalVarData.getInstance().getCurrentUserId()), true)) {
			//更新聊天引导标记
			SharePrefs.set(SimbaApplication.mContext, 
					String.format("departGroupGuidMsg_%s_%s", gid, GlobalVarData.getInstance().getCurrentUserId()), false);
			
			// The count is scoped by both the department id and ccuserid, matching how department
			// chats are keyed.
			int count = DaoFactory.getInstance().getChatRecordDao().searchCount(gid, ccuserid, 4);
			if (count <= 0) {
				// The name comes from the department record, else from the company record when its
				// id equals gid; if neither matches it stays an empty string, and the null check
				// below fails only when the stored name itself is null.
				DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(gid);
				String departName = "";
				if(depart != null) {
					departName = depart.departName;
				} else {
					CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
					if(company != null && company.id == gid) {
						departName = company.name;
					}
				}
				if(departName != null) {
					int index = 0;
					StringBuilder buf = new StringBuilder();
					List<DepartRelationBean> list = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(gid);
					// Names come from UserCacheManager by user id rather than from the relation
					// row; users with no nickname are skipped, and the same 31-name cap applies.
					for(DepartRelationBean dr : list) {
						int currentid = GlobalVarData.getInstance().getCurrentUserId();
						if(dr != null && dr.userid != currentid) {
							String value = UserCacheManager.getInstance().getNickName(dr.userid);
							if(!TextUtil.isEmpty(value)) {
								if(index == 0) {
									buf.append(value);
								} else {
									buf.append("、" + value);
								}
								if(index < 30) {
									index++;
								} else {
									break;
								}
							}
						}
					}
					
					// Adds the suffix when the cap was reached and the list has more rows than
					// names counted.
					if(list != null && index >= 30 && index < list.size()) {
						buf.append("等");
					}
					
					// The trailing comma separates the name list from the following words inside
					// the parentheses of the title.
					if(buf.length() > 0) {
						buf.append(",");
					}
					String title = String.format("你将往[%s]部门群发消息了,该节点的所有成员(%s包括下级节点成员)都能收到消息", departName, buf.toString());
					generatorDepartMsg(userid, gid, ccuserid, title, msgType);
				}
			} 
		}
	}
	
	public static SimbaChatMessage generatorDepartMsg(int userid, int gid, int ccuserid, String title) {
		return generatorDepartMsg(userid, gid, ccuserid, title, 8);
	}
	
	public static SimbaChatMessage generatorDepartMsg(int userid, int gid, int ccuserid, String title, int msgType) {
		SimbaChatMessage msg = new SimbaChatMessage();
		msg.id = UUID.randomUUID().toString();
		msg.mFromId = userid;
		// Sender and receiver are both userid; ccuserid is stored so the record belongs to the
		// same department chat variant that the count query uses.
		msg.mToUserId = userid;
		msg.mMsgType = msgType;
		msg.mSessionid = gid;
		msg.mShow = 1;
		msg.mCcUserid = ccuserid;
		msg.mTime = System.currentTimeMillis();
		msg.mContactType = 4;
		
		// As with group messages, a sender equal to the current user is stored as 0.
		if (msg.mFromId == GlobalVarData.getInstance().getCurrentUserId()) {
			msg.mFromId = 0;
		}
		msg.mContent = title;
		DaoFactory.getInstance().getChatRecordDao().insert(msg);
		ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
		// Matching also requires ccuserid, so two chats with the same department id but different
		// ccuserid stay separate.
		if (contact != null && contact.type == 4
				&& contact.sessionId == gid && contact.ccuserid == ccuserid) {
			if(CurrentChatData.getInstance().mList == null) {
				CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
			}
			CurrentChatData.getInstance().mList.add(msg);
		}
		return msg;
	}
	
	/**
	 * contact must be non-null since its type is read directly; types other than 1 to 4 produce
	 * nothing.
	 */
	public static void generator(ChatContactBean contact) {
		int userid = GlobalVarData.getInstance().getCurrentUserId();
		switch (contact.type) {
		case 1:
			generatorUserGuidMsg(contact.sessionId,contact.getContactName(), 8);
			break;
		case 2:
			// The current user is passed as both admin and receiver, and message type 8 is used
			// for every guide.
			generatorGroupGuidMsg(userid, userid, contact.sessionId, contact.getContactName(), 8);
			break;
		case 3:
			generatorDiscussionGuidMsg(userid, userid, contact.sessionId, contact.getContactName(), 8);
			break;
		case 4:
			generatorDepartGroupGuidMsg(userid,contact.sessionId, contact.ccuserid, 8);
			break;
		default:
			break;
		}
	}
}
