/*
 * Wraps one row of a department listing as a sub-department, a member or an empty spacer. The
 * constructor chosen fixes the type and copies the ids from the bean it receives. getNodeTitle
 * uses the department name, or looks up the member's nickname in the user cache.
 */
package cn.calnotra.activitys.org.bean;

import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.cache.UserCacheManager;

public class NewDepartSubNodeItem {

	public static final int EMPTY_TYPE = 0;
	
	public static final int DEPART_TYPE = 1;
	
	public static final int MEMBER_TYPE = 2;
	
	public DepartBean mDepart;
	
	public DepartRelationBean mDepartRelation;
	
	public int type;
	
	public int departid;
	
	public int userid;
	
	/**
	 * Set only by the department constructor, so it stays null for member and empty items.
	 */
	public String name;
		
	public NewDepartSubNodeItem(DepartBean depart) {
		mDepart = depart;
		
		if (mDepart != null) {
			departid = mDepart.departId;
			name = mDepart.departName;
		}
		type = DEPART_TYPE;
	}
	
	public NewDepartSubNodeItem(DepartRelationBean mDepartRelation) {
		super();
		this.mDepartRelation = mDepartRelation;
		type = MEMBER_TYPE;
		
		if (mDepartRelation != null) {
			departid = mDepartRelation.departId;
			userid = mDepartRelation.userid;
		}
	}

	public NewDepartSubNodeItem() {
		type = EMPTY_TYPE;
	}


	public String getNodeTitle() {
		// Returns "" for empty items, for a department without a bean, and for a member whose
		// relation is null or whose user id is 0.
		String title = "";
		switch (type) {
		case DEPART_TYPE:
			if (mDepart != null) {
				return mDepart.departName;
			}
			break;
		case MEMBER_TYPE:
			if (mDepartRelation == null || mDepartRelation.userid == 0) {
				return title;
			}
			
			return UserCacheManager.getInstance().getNickName(mDepartRelation.userid);
		}
		
		return title;
	}
}
