/*
 * Declares storage for friend groups: batch and single inserts, listing all groups, lookup by
 * name, rename and delete by group id, and clearing the table.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.FriendGroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组 (t_friendgroup)
 */
public interface FriendGroupDao
{
	void inserts(ArrayList<FriendGroupBean> list);

	void delete();

	List<FriendGroupBean> search();

	FriendGroupBean searchFriendGroupByName(String name);

	void insert(FriendGroupBean fgb);

	void deleteByFgid(int fgid);

	void updateFriendGroup(int fgid, String name);
}
