/*
 * Declares storage for user avatars: batch and single inserts, and a lookup by user id.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.UserImageBean;

import java.util.List;

/**
 * 用户头像 (t_userimage)
 */
public interface UserImageDao
{
	void inserts(List<UserImageBean> userImageList);

	void insert(UserImageBean userImage);

	UserImageBean search(int userId);
}
