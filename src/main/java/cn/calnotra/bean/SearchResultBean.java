/*
 * One search hit, which is a user, a group or a department. Each constructor sets type and the
 * matching bean, then computes the display name through getName, which keeps it in name.
 */
package cn.calnotra.bean;

import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;

public class SearchResultBean {
	
	public static final int USERTYPE = 0;
	public static final int GROUPTYPE = 1;
	public static final int DEPARTTYPE = 2;
	
	public UserInfoBean user; //联系人
	public GroupBean group; //群
	public DepartBean depart; //部门
	public int type;
	public String name=null;
	public int ccUserId;
	
	public SearchResultBean(UserInfoBean user){
		this.user = user;
		type = USERTYPE;
		getName();
	}
	
	public SearchResultBean(GroupBean group){
		this.group = group;
		type = GROUPTYPE;
		getName();
	}
	
	public SearchResultBean(DepartBean depart,int ccUserId){
		this.depart = depart;
		type = DEPARTTYPE;
		this.ccUserId = ccUserId;
		getName();
	}

	/**
	 * Returns 0 for any result that is not a user with a bean.
	 */
	public  int getUserid(){
		if( user!=null )	return user.userid;
		else return 0 ;
	}
	
	/**
	 * 按结果类型取显示名称，并缓存
	 * @return 显示名称
	 */
	public String getName() {
		// Once set, the name is returned as is. "" is cached too, because the end of the method
		// turns null into "".
		if( this.name!=null )	{
			return 	this.name ;
		}
		switch (type) {
		case USERTYPE:
			if( this.user!=null ){
				this.name = this.user.getNickName(); //显示员工姓名
				return this.name;
			}
			// 没有联系人时继续按群处理
		case GROUPTYPE:
			if( group!=null )	{
				this.name=group.groupName;
				return this.name;
			}
			break;
		case DEPARTTYPE:
			// A department id of 0 is looked up as the company; the name comes from the stored
			// company only when its id equals that departId.
			if( this.depart!=null &&  this.depart.departId!=0 ){
				this.name = depart.departName;
			}else{
				CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
				if ( company.id == depart.departId ) {//点的是公司的话
					name = company.name;
				} 
			}
			// Prefixes the name with the cc user's unit nickname, or with the raw id when that
			// user is not cached. For example, ccUserId 7 uncached and name "Sales" give
			// "7+Sales".
			if( this.ccUserId !=0 ){
				UserInfoBean ccUser = UserCacheManager.getInstance().getUserInfoByUserId(this.ccUserId);
				if( ccUser != null ) {
					this.name = ccUser.getUnitNickName()+"+"+ this.name;
				} else {
					this.name = ccUserId+"+"+ this.name ;
				}
			}
			
			break;
		default:
			break;
		}
		if(name == null)
			name = "";
		return name;
	}
}
