/*
 * Stores a group by writing it to the database and then to GroupCacheManager. A null group or a
 * gid of 0 is ignored and touches neither.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;

/**
 * 群组（群、讨论组）信息的保存
 */
public class GroupManager {
	
	/**
	 * 保存群组信息：写入数据库（同gid的记录被替换），并放入群组缓存
	 */
	public static void saveGroupInfo(GroupBean group){
		if(group == null || group.gid == 0){
			return;
		}
		DaoFactory.getInstance().getGroupDao().insert(group);
		GroupCacheManager.getInstance().put(group);
	}
}
