/*
 * Static wrappers that store and read organization data through the DAOs from DaoFactory: users,
 * departments, companies, tree nodes and department relations. Each save method ignores a null
 * list or company, except saveUserInfo, which passes its list on to the DAO as given.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class OrganizationDbManager {

	public static void saveUnitUserInfoToDB(List<UserInfoBean> list){
		if(list!=null){
			DaoFactory.getInstance().getUnitUserInfoDao().insertOrReplaceUser(list);
		}
	}
	
	public static void saveDepartToDB(List<DepartBean> list){
		if(list!=null){
			DaoFactory.getInstance().getDepartDao().inserts(list);
		}
	}
	
	public static void saveCompanyToDB(CompanyBean company){
		if(company!=null){
			// The DAO's delete runs before the insert so that the new company replaces the stored
			// one.
			DaoFactory.getInstance().getCompanyDao().delete();
			DaoFactory.getInstance().getCompanyDao().insert(company);
		}
	}
	
	public static void saveTreeNodesToDB(List<TreeNodeBean> list){
		if(list!=null){
			DaoFactory.getInstance().getTreeNodeDao().inserts(list);
		}
	}
	
	public static void deleteTreeNodes(){
		DaoFactory.getInstance().getTreeNodeDao().delete();
	}
	
	public static void saveDepartRelationToDB(List<DepartRelationBean> list){
		if(list!=null){
			DaoFactory.getInstance().getDepartRelationDao().inserts(list);
		}
	
	}
	
	public static List<DepartRelationBean>  searchDepartRelation(int departid){
		
		// Lookups hand back the DAO's list directly, so callers get whatever the DAO returns when
		// nothing matches.
		List<DepartRelationBean> list = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(departid);
		
		return list;
	}
	
	public static List<DepartBean>  searchDepartByParentId(int parentid){
		
		List<DepartBean> list = DaoFactory.getInstance().getDepartDao().searchDepartByParentId(parentid);
		
		return list;
	}
	
	public static void saveUserInfo(List<UserInfoBean> list){
		DaoFactory.getInstance().getUserInfoDao().insertOrReplaceUsers(list);
	}
}
