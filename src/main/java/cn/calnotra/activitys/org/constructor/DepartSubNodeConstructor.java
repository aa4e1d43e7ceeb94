/*
 * Builds the flat list of rows shown under one department: child departments first, then one empty
 * separator item only when both groups are non-empty, then member rows. buildCompanySubNode looks
 * up the company record and runs the same builder with the company id as the department id.
 */
package cn.calnotra.activitys.org.constructor;

import cn.calnotra.activitys.org.bean.NewDepartSubNodeItem;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录--部门子节点数据构造器
 * 
 */
public class DepartSubNodeConstructor {

	public static List<NewDepartSubNodeItem> buildDepartSubNodes(int departid){
		List<NewDepartSubNodeItem> list = new ArrayList<>();
		
		List<DepartBean> departs =DaoFactory.getInstance().getDepartDao().searchDepartByParentId(departid, 0);
		if(departs!=null){
			for(DepartBean depart: departs){
				// Children whose departId is 0 are left out, so a null result or all-zero ids give
				// no department rows.
				if(depart.departId!=0){
					list.add(new NewDepartSubNodeItem(depart));
				}
			}
		}
		
		List<DepartRelationBean> departRelations =  DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(departid, 0);
		
		// 部门与成员之间插入分隔项
		if(list!=null&&list.size()!=0&&departRelations!=null&&departRelations.size()!=0){	
			list.add(new NewDepartSubNodeItem());
		}
		
		if(departRelations!=null){
			for(DepartRelationBean dr: departRelations){
				// Relations with userid 0 are skipped the same way.
				if(dr.userid!=0){
					list.add(new NewDepartSubNodeItem(dr));
				}
			}
		}
		return list;
	}
	
	public static List<NewDepartSubNodeItem> buildCompanySubNode(){
		
		CompanyBean com = DaoFactory.getInstance().getCompanyDao().search();
		
		List<NewDepartSubNodeItem> list = null;
		// Returns null rather than an empty list when no company is stored or its id is 0, so
		// callers must check for null.
		if(com!=null&&com.id!=0){
			list = buildDepartSubNodes(com.id);
		}
		return list;
	}
	
}
