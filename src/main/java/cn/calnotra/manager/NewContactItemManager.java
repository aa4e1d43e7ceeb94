/*
 * Builds the item list for the new contacts screen on the app thread pool and announces completion
 * with a RefreshNewContactEvent on the default EventBus. The list holds, in order: a spacer, the
 * organization entry, common departments, the user's own departments, a spacer, friends and phone
 * contacts, a spacer, then groups and discussion groups. Building and clear both lock on the class
 * object, while getList reads without the lock.
 */
package cn.calnotra.manager;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.event.RefreshNewContactEvent;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.NewContactItem;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 新联系人item列表管理类
 * @ClassName: NewContactItemManager 
 * @Description: 实现静态读取各目录的联系人信息 
 *
 */
@SuppressWarnings("unused")
public class NewContactItemManager {

	private static NewContactItemManager instance = null;
	private List<NewContactItem> mList = null;
	
	public static NewContactItemManager getInstance(){
		if(instance == null){
			synchronized (NewContactItemManager.class) {
				instance = new NewContactItemManager();
			}
		}

		return instance;
	}
	
	public List<NewContactItem> getList(){
		return mList;
	}
	
	public void clear(){
		synchronized (NewContactItemManager.class) {
			if(mList != null){
				mList.clear();
			}
			// After clear, getList returns null until initContacts runs again.
			mList = null;
		}
	}
	
	public void initContacts(){
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				synchronized (NewContactItemManager.class) {
					if(mList == null){
						// A CopyOnWriteArrayList lets callers of getList iterate while this thread
						// clears and refills it. They may see a partly built list until the event
						// is posted.
						mList = new CopyOnWriteArrayList<NewContactItem>();
					}
					else{
						mList.clear();
					}
					//群部门
					mList.add(NewContactItem.genertEmpty());
					mList.add(new NewContactItem(2, R.drawable.icon_contact_org, "我的单位", "组织架构"));
					//添加常用部门列表
					addCommanDepart(mList);
					//添加我部门
					addMyDepart(mList);
					mList.add(NewContactItem.genertEmpty());
					
					//群好友区域
					mList.add(new NewContactItem(4, R.drawable.icon_contact_friend, "我的好友", ""));
					
					mList.add(new NewContactItem(7, R.drawable.icon_contact_phonecontact, "手机通讯录", ""));
					
					//群组群聊
					mList.add(NewContactItem.genertEmpty());
					mList.add(new NewContactItem(5, R.drawable.icon_contact_group, "我的群组", ""));
					mList.add(new NewContactItem(6, R.drawable.icon_contact_discussion, "讨论组", ""));
					
					// Posted after the last item is added, so receivers are told only once the
					// list is complete.
					EventBus.getDefault().post(new RefreshNewContactEvent());
				}
			}
		});
		
	}
	
	public static void addCommanDepart(List<NewContactItem> mList){
			
		if(mList != null){
			int[] departids = CommonDepartManager.getInstance().getDepartids(GlobalVarData.getInstance().getCurrentUserId());
			if(departids == null || departids.length == 0){
				
				return;
			}
			for(int departid : departids){
				DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
				if(depart != null && depart.departId != 0){
					
					DepartRelationBean dr = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(departid, GlobalVarData.getInstance().getCurrentUserId());
					// Departments the current user already belongs to are skipped here, because
					// addMyDepart lists them as the user's own; this keeps a department from
					// appearing twice.
					if(dr == null || dr.departId == 0){
						NewContactItem commDepartItem = new NewContactItem(3, depart.departId, R.drawable.icon_contact_org, depart.departName, "常用部门");
						// departType 1 marks a common department, while addMyDepart uses 2 for the
						// user's own departments.
						commDepartItem.departType = 1;
						mList.add(commDepartItem);
					}
				}
			}
		}
	}
	
	public static void addMyDepart(List<NewContactItem> mList){
		
		List<DepartRelationBean> list = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByUserId(GlobalVarData.getInstance().getCurrentUserId());
		if(list != null){
			for(DepartRelationBean dr : list){
				DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(dr.departId);
				if(depart != null && depart.departId != 0){
					NewContactItem departItem = new NewContactItem(3, depart.departId, R.drawable.icon_contact_org, depart.departName, "我的部门");
					
					//添加此为我部门查看个人信息特殊处理
					departItem.departType = 2;
					
					mList.add(departItem);
				}
			}
		}
		
	}
}
