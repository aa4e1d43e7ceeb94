/*
 * Keeps, for each friend group id, the list of online user ids, so a group's online count is the
 * size of that list. update files a single status under the friend group found for that user and
 * then reloads the friend nodes from the database. calculateFriendGroupCount rebuilds the whole
 * cache from every group's members and their cached statuses.
 */
package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FriendGroupStatusObserver implements StatusObserver {
	
	private ConcurrentHashMap<Integer, List<Integer>> mCache = new ConcurrentHashMap<Integer, List<Integer>>();

	@Override
	public void update(AotImUserStatusInfo status) {
		if(status!=null){
			FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(status.InnerID);
			// A relation with userid 0 is treated as not found, so nothing is filed.
			if(fr!=null && fr.userid!=0){
				put(fr.fgid,status);
				//初始化更新好友分组节点
				FriendGroupData.getInstance().initFriendNodesByDB();
			}
		}
	}
	
	private void put(int fgid, AotImUserStatusInfo status){
		Integer userId = (int)status.InnerID;
		List<Integer> list = null;
		if(mCache.containsKey(fgid)){
			list = mCache.get(fgid);
		}else
			list = new ArrayList<Integer>();
		if(status.isOnLine()){
			if(!list.contains(userId))
				list.add(userId);
		}else{
			if(list.contains(userId))
				list.remove(userId);
		}
		mCache.put(fgid,list);
	}

	public void calculateFriendGroupCount(){
		mCache.clear();
		List<FriendGroupBean> list = DaoFactory.getInstance().getFriendGroupDao().search();
		if(list!=null && list.size()>0){
			for(FriendGroupBean fg:list){
				List<FriendRelationBean> frs = DaoFactory.getInstance().getFriendRelationDao().search(fg.fgId);
				if(frs!=null){
					for(FriendRelationBean fr:frs){
						// Members without a cached status are skipped, so they add nothing to the
						// group's online list.
						AotImUserStatusInfo status = ImStatusCacheManager.getInstance().getStatus(fr.userid);
						if(status!=null){
							put(fg.fgId,status);
						}
					}
				}
			}
		}
	}
	
	public int getFriendGroupOnLineCount(int fgid){
		if(mCache.containsKey(fgid)){
			List<Integer> list = mCache.get(fgid);
			return (list!=null? list.size() : 0);
		}
		return 0;
	}


	@Override
	public void clear() {
		mCache.clear();
	}

}
