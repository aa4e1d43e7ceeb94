/*
 * Declares storage for user records. There are three batch writes taking a list: deleteUnitUser,
 * insertOrReplaceUsers and insertOrIgnoreUsers. Lookups go by user id, simba number or text key,
 * plus a random sample and an alphabetical listing. Deletes work by one id, by a set of ids, or
 * with no argument, and getUserTotal returns a count.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.UserInfoBean;

import java.util.List;
import java.util.Set;

/**
 * 用户信息 (t_userinfo)
 */
public interface UserInfoDao
{
	void deleteUnitUser(List<UserInfoBean> users);

	void insertOrReplaceUsers(List<UserInfoBean> users);

	UserInfoBean searchByUserId(int userid);

	List<UserInfoBean> randomSearch(int limit);

	List<UserInfoBean> searchUserByKey(String key);

	/**
	 * itemCount is passed as a second argument to the key search.
	 */
	List<UserInfoBean> searchUserByKey(String key, int itemCount);

	List<UserInfoBean> searchUserByKeyFilteUserid(String key, int userId);

	void update(UserInfoBean user);

	void insert(UserInfoBean user);

	UserInfoBean searchBySimbaNum(int simbaNum);

	List<UserInfoBean> searchAllByASC_alphalet();

	boolean deleteByUserId(int userid);

	void deleteUnitUser();

	boolean deleteByUserIds(Set<Integer> useridSet);

	int getUserTotal();

	void insertOrIgnoreUsers(List<UserInfoBean> users);
}
