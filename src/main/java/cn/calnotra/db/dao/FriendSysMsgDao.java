/*
 * Declares storage for friend system messages, with two searches: by id, or by sender, receiver,
 * type and time.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.FriendSysMsg;

/**
 * 好友系统消息 (t_friendsysmsg)
 */
public interface FriendSysMsgDao
{
	void insert(FriendSysMsg fsm);

	void update(int senderid, int receiveid, int type, int result);

	FriendSysMsg search(int sendid, int receiveid, int type, long time);

	FriendSysMsg search(String id);
}
