/*
 * Declares storage for unit users: batch insert-or-replace, single insert and update, lookups by
 * user id, simba number or text key (optionally excluding one user id), listing all, deletes, and
 * a total count.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.UserInfoBean;

import java.util.List;

/**
 * 单位用户 (t_unituserinfo)
 */
public interface UnitUserInfoDao
{
	void insertOrReplaceUser(List<UserInfoBean> list);

	UserInfoBean searchByUserId(int userid);

	void update(UserInfoBean user);

	void insert(UserInfoBean user);

	boolean deleteOne(int userid);

	List<UserInfoBean> searchAll();

	List<UserInfoBean> searchUserByKey(String key);

	/**
	 * Same key search as above, with a user id also passed.
	 */
	List<UserInfoBean> searchUserByKeyFilteUserid(String key, int userid);

	UserInfoBean searchByUserSimba(int simba);

	void delete();

	int getUserTotal();
}
