/*
 * Declares storage for groups: single and batch inserts, update, lookups by id, type or text key,
 * listing all, and deletes by group id or of the whole table.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组与讨论组 (t_group)
 */
public interface GroupDao
{
	GroupBean searchById(int groupId);

	void inserts(ArrayList<GroupBean> gs);

	void update(GroupBean bean);

	void insert(GroupBean group);

	List<GroupBean> searchByType(int type);

	void delete();

	List<GroupBean> searchByKey(String key);

	List<GroupBean> searchByKey(String key, int groupType);

	List<GroupBean> searchAll();

	void deleteByGid(int gid);
}
