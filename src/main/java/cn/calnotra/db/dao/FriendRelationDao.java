/*
 * Declares storage for the links between friends and friend groups. Links are read per group, per
 * user or all at once. They are moved by user, or as a whole from one group id to another, and are
 * deleted per user or all together.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.FriendRelationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友与分组关系 (t_friendrelation)
 */
public interface FriendRelationDao
{
	void inserts(ArrayList<FriendRelationBean> friendRelations);

	void delete();

	List<FriendRelationBean> search(int fgid);

	/**
	 * The user id is a long here, while the other user-id methods take an int.
	 */
	FriendRelationBean searchByUserId(long userid);

	void insert(FriendRelationBean fr);

	void deleteByUserId(int userId);

	void updateFriendRelationFgid(int oldfgid, int newfgid);

	void updateFriendRelation(int userid, int oldfgid, int newfgid);

	void updateFriendRelation(int userid, int newfgid);

	List<FriendRelationBean> searchAll();
}
