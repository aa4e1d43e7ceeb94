/*
 * Opens the conference screen through ActivityUtil.toConferenceMainActivity, with participants
 * taken from the current conversation. A single chat passes its one user, group and discussion
 * chats pass members from the group relation table, and department chats pass department members
 * plus an optional extra user. The logged-in user is left out of the group and department lists,
 * which are capped at 300 people. When no participants are found, the screen usually opens with
 * none preset.
 */
package cn.calnotra.util;

import android.content.Context;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

public class OpenConferenceActivityUtil {
	/**
	 * 根据当前会话对象进入会议界面
	 *
	 * @param currentContact
	 * @param mContext
	 */
	public static void toConferenceActivity(ChatContactBean currentContact, Context mContext) {
		// With no conversation, the conference screen opens with no preset participants.
		if (currentContact == null) {
			ActivityUtil.toConferenceMainActivity(mContext);
			return;
		}

		// Types other than 1 to 4 open nothing.
		switch (currentContact.type) {
		case 1:// 单聊转为会议
			// The user is added only if found in the cache; otherwise the screen opens empty.
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.sessionId);
			if (user != null) {
				int[] simbaids = { user.simbaid };
				String[] usernames = { user.getNickName() };
				ActivityUtil.toConferenceMainActivity(mContext, simbaids, usernames);
			} else {
				ActivityUtil.toConferenceMainActivity(mContext);
			}
			break;

		case 2:
		case 3:
			// Group and discussion chats share the same member lookup by session id.
			toConferenceActivityByGroup(currentContact.sessionId, mContext);
			break;
		case 4:
			toConferenceActivityByDepart(currentContact.sessionId, currentContact.ccuserid, mContext);
			break;
		}

	}

	public static void toConferenceActivityByGroup(int gid, Context mContext) {
		GroupBean group = GroupCacheManager.getInstance().getGroup(gid);

		// A missing cached group or a gid of 0 falls back to an empty conference.
		if (group == null || group.gid == 0) {
			ActivityUtil.toConferenceMainActivity(mContext);
			return;
		}
		List<GroupRelationBean> list = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(group.gid);

		if (list == null || list.size() == 0) {
			ActivityUtil.toConferenceMainActivity(mContext);
			return;
		}

		// Removes the current user from the list the DAO returned, in place; i-- checks again the
		// element that shifted into slot i.
		for (int i = 0; i < list.size(); i++) {
			GroupRelationBean gr = list.get(i);
			if (gr != null && gr.userid == GlobalVarData.getInstance().getCurrentUserId()) {
				list.remove(i);
				i--;
			}
		}
		if (list.size() > 0) {
			int size = list.size();
			// Arrays are sized to at most 300 before members without a number are filtered out.
			if (list.size() > 300) {
				size = 300;
			}
			int[] simbaids = new int[size];
			String[] usernames = new String[size];
			int c = 0;
			for (GroupRelationBean gr : list) {
				// Members with nbr 0 are skipped, so trailing slots stay 0 and null; 5 members
				// with one lacking nbr give 4 filled pairs and one empty pair.
				if (gr.nbr == 0) {
					continue;
				}
				simbaids[c] = gr.nbr;
				usernames[c] = gr.username;
				c++;
				if (c >= 300) {
					break;
				}
			}

			ActivityUtil.toConferenceMainActivity(mContext, simbaids, usernames);
		} else {
			ActivityUtil.toConferenceMainActivity(mContext);
		}
	}
	
	public static void toConferenceActivityByDepart(int departid, int ccuserid, Context mContext){
		List<DepartRelationBean> departRelationBeans = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(departid);
		List<UserInfoBean> userList = new ArrayList<UserInfoBean>();
		if (departRelationBeans != null && departRelationBeans.size() > 0) {
			for (DepartRelationBean gr : departRelationBeans) {
				if (gr != null && gr.userid == GlobalVarData.getInstance().getCurrentUserId()) {
					continue;
				}
				UserInfoBean userInfoBean = UserCacheManager.getInstance().getUserInfoByUserId(gr.userid);
				// Members missing from the user cache, or with userid 0, are dropped.
				if(userInfoBean != null && userInfoBean.userid != 0){
					userList.add(userInfoBean);
				}
			}
		}
		
		//尝试拉上临聊对象
		if(ccuserid != 0){
			// The extra user is added only when the cache returns them under the same id and the
			// list's contains check does not already find them.
			UserInfoBean ccUserInfo = UserCacheManager.getInstance().getUserInfoByUserId(ccuserid);
			if(ccUserInfo != null && ccuserid == ccUserInfo.userid){
				if(!userList.contains(ccUserInfo)){
					userList.add(ccUserInfo);
				}
			}
		}
		
		// Unlike the group path, an empty list still opens the conference screen, with zero-length
		// arrays.
		int size = userList.size();
		if(size > 300){
			size = 300;
		}
		int[] simbaids = new int[size];
		String[] usernames = new String[size];
		int c = 0;
		// Every collected user has a cache entry, so each slot up to size is filled.
		for (UserInfoBean userInfoBean : userList) {	
			simbaids[c] = userInfoBean.simbaid;
			usernames[c] = userInfoBean.getNickName();
			c++;
			if (c >= 300) {
				break;
			}
		}
		ActivityUtil.toConferenceMainActivity(mContext, simbaids, usernames);
	}
}
