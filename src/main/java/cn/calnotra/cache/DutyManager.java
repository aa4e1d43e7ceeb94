/*
 * Builds a display string of a user's duties from department relations read through DaoFactory.
 * Non-empty duty values are joined with "、", and a userid of 0 returns "" without any query.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TextUtil;

import java.util.Iterator;
import java.util.List;

public class DutyManager 
{
	
	/**
	 * 获取某个用户的在所有部门的职务信息
	 * @param userid
	 * @return
	 */
	public static String getUserDutys(int userid){
		if(userid==0)return "";
		
		StringBuilder builder=new StringBuilder();
		
		DepartRelationBean dr=null;
		List<DepartRelationBean> list=DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByUserId(userid);
		if(list!=null){
			for (Iterator<DepartRelationBean> iterator = list.iterator(); iterator
					.hasNext();) 
			{
				dr = iterator.next();
				if(dr!=null && !TextUtil.isEmpty(dr.duty)){
					
					// The first duty is appended bare and later ones get the separator; e.g.
					// duties "A", empty, "B" give "A、B".
					if(builder.length()==0){
						builder.append(dr.duty);
					}else{
						builder.append("、").append(dr.duty);
					}
				}
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * 获取某个用户的在departid下的职务信息
	 * @param userid
	 * @return
	 */
	public static String getUserDutys(int userid,int departid){
		if(userid==0)return "";
		
		StringBuilder builder=new StringBuilder();
		
		// Only one relation is looked up here, so the builder is fresh and the result is that
		// relation's duty or "".
		DepartRelationBean dr=DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(departid,userid);
		if(dr!=null && !TextUtil.isEmpty(dr.duty)){
			
			if(builder.length()==0){
				builder.append(dr.duty);
			}else{
				builder.append("、").append(dr.duty);
			}
		}
		
		return builder.toString();
	}
}
