/*
 * Keeps one shared store of group and discussion records, loaded on first request from the group
 * DAO by type (0 for groups, 1 for discussions), with lookups by gid over whatever is loaded.
 * Loading the group list also clears the group cache manager, and clear() drops both lists so the
 * next getter reloads them. A separate set tracks gids for which a member request has been marked
 * sent. hasGroupMember finds a type-1 record in the database whose member set matches a given set
 * of user ids.
 */
package cn.calnotra.data;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GroupData {
	/**
	 * Created when the class loads, so the null check in getInstance only rebuilds it if this
	 * field has been set to null.
	 */
	private static GroupData instance = new GroupData();
	
	private List<GroupBean> groups;
	
	private List<GroupBean> discussions;
	
	/**
	 * Holds each gid at most once, since add checks contains first; emptied by clear().
	 */
	public Vector<Integer> sendGetGroupMemberCache = new Vector<Integer>();
	
	public boolean isSendGetGroupMember(int gid){
		return sendGetGroupMemberCache.contains(gid);
	}
	
	public void addSendGetGroupMember(int gid){
		if(!sendGetGroupMemberCache.contains(gid)){
			sendGetGroupMemberCache.add(gid);
		}
	}
	
	public void removeSendGetGroupMember(int gid){
		if(sendGetGroupMemberCache.contains(gid)){
			// remove by value, not by index
			sendGetGroupMemberCache.remove(Integer.valueOf(gid));
		}
	}
	
	public static GroupData getInstance(){
		if(instance == null){
			instance = new GroupData();
		}
		return instance;
	}
	
	public List<GroupBean> getGroups(){
		if(groups == null){
			initGroupData();
		}
		return groups;
	}
	
	public List<GroupBean> getDiscussions(){
		if(discussions == null){
			initDiscussionData();
		}
		return discussions;
	}
	
	public void initGroupData(){
		groups = DaoFactory.getInstance().getGroupDao().searchByType(0);
		GroupCacheManager.getInstance().clear();
	}

	public void initDiscussionData(){
		discussions = DaoFactory.getInstance().getGroupDao().searchByType(1);
	}
	
	public void clear(){
		groups = null;
		discussions = null;
		sendGetGroupMemberCache.clear();
	}
	
	/**
	 * Searches only the list already loaded and returns null if groups has not been loaded yet,
	 * because this method does not call getGroups.
	 */
	public GroupBean getGroupBean(int gid){
		GroupBean result = null;
		if(groups != null){
			for(GroupBean group : groups){
				if(group != null && group.gid == gid){
					result = group;
					break;
				}
			}
		}
		return result;
	}
	
	public GroupBean getDiscussion(int gid){
		GroupBean result = null;
		if(discussions != null){
			for(GroupBean group : discussions){
				if(group != null && group.gid == gid){
					result = group;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads type 1 records from the DAO rather than the cached discussions list, and returns the
	 * gid of the last matching record, or -1 if none match, the list is null or any exception is
	 * thrown.
	 */
	public int hasGroupMember(int[] userids){
		int result = -1;
		try {
			List<GroupBean> groupList = DaoFactory.getInstance().getGroupDao().searchByType(1);
			if(groupList == null){
				return result;
			}
			for(GroupBean bean : groupList){
				if(validateGroup(userids, bean.gid)){
					result = bean.gid;
				}
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * A match needs the stored member count to equal userids.length and the sorted member ids to
	 * equal the sorted userids element by element; for example {3,1} against members {1,3} sorts
	 * both to {1,3} and returns true.
	 */
	public boolean validateGroup(int[] userids, int gid){
		if(gid == 0 || userids == null || userids.length == 0){
			return false;
		}
		int length = userids.length;
		for(int i=0; i<length; i++){
			int memberCount = DaoFactory.getInstance().getGroupRelarionDao().searchByMemberCount(gid);
			if(memberCount == length){
				List<GroupRelationBean> members = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid);
				if(members != null){
					int[] memberArray = new int[members.size()];
					int k = 0;
					for(GroupRelationBean bean : members){
						memberArray[k++] = bean.userid;
					}
					int memberlength = memberArray.length;
					Arrays.sort(memberArray);
					// Sorts the caller's array in place, so callers see userids reordered after
					// this returns.
					Arrays.sort(userids);
					if(memberlength == length){
						for(int c=0; c<length; c++){
							if(memberArray[c] != userids[c]){
								return false;
							}
						}
						return true;
					}
				}
			}
		}
		return false;
	}
}
