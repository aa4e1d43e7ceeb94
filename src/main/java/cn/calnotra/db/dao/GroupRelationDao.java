/*
 * Declares storage for group memberships. Rows are read per group, per user, per pair, or by group
 * and simba id, and one method counts a group's members. Deletes drop one member, one group, one
 * user or all rows.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupRelationBean;

import java.util.List;

/**
 * 群组成员关系 (t_grouprelation)
 */
public interface GroupRelationDao
{
	void delete();

	void delete(int gid, int userId);

	void deleteByGid(int gid);

	void inserts(List<GroupRelationBean> groupRelations);

	List<GroupRelationBean> searchByGid(int gid);

	int searchByMemberCount(int gid);

	List<GroupRelationBean> searchByUserid(int userid);

	GroupRelationBean search(int gid, int userid);

	GroupRelationBean searchBySimbaId(int gId, int simbaid);

	void update(GroupRelationBean groupRelation);

	void deleteByUserId(int userid);

	/**
	 * Returns an int found from a group type and an array of user ids.
	 */
	int searchGroupByUserids(int grouptype, int[] userids);

	void insert(GroupRelationBean gr);

	List<GroupRelationBean> searchAllMember(int type);
}
