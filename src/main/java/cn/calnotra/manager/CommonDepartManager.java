/*
 * Keeps each user's list of common departments as a comma-separated id string in shared
 * preferences, keyed by the user id plus _commondepart. The list is cached as an int array in
 * departids. Every public call first runs validate, which switches currentUserid and reloads the
 * cache when a different user id arrives. Add and remove rewrite the stored string and then reload
 * the cache, so departids follows what was last saved.
 */
package cn.calnotra.manager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;

/**
 * 常用部门集合
 * @ClassName: CommonDepartManager 
 * @Description: 添加、删除、判断常用部门
 *
 */
public class CommonDepartManager {
	
	private static CommonDepartManager instance = null;
	public int currentUserid = 0;//当前登录用户
	public int[] departids = null;
	
	private CommonDepartManager(){
		
	}
	
	public static CommonDepartManager getInstance(){
		if(instance == null){
			instance = new CommonDepartManager();
		}
		
		return instance;
	}
	/**
	 * 验证当前uerid是否与登录id一致;
	 * 不一致，则需要重新加载该用户的常用部门信息
	 * @param userid
	 * @return
	 */
	public boolean validate(int userid){
		boolean is = false;;
		if(currentUserid == userid){
			is = true;
		}
		else{
			// currentUserid is set before reloading because initCommonDepartids calls validate
			// again. With the id already matching, that nested call returns true instead of
			// reloading once more.
			currentUserid = userid;
			initCommonDepartids(userid);
			
			is = false;
		}
		return is;
	}
	/**
	 * 判定常用部门中是否存在指定部门id
	 * @param departid
	 * @param userid
	 * @return
	 */
	public boolean isCommonDepart(int departid, int userid){
		boolean is = false;
		validate(userid);
		
		if(departids != null){
			for(int id : departids){
				if(departid == id){
					is = true;
					break;
				}
			}
		}
		
		return is;
	}
	/**
	 * 将某部门添加到常用部门中
	 * @param departid
	 * @param userid
	 * @return
	 */
	public boolean addMakeCommon(int departid, int userid){
		boolean is = false;
		validate(userid);
		
		// The add is refused when the id is already present or the cache holds more than 10 ids;
		// with exactly 10 it still goes through, giving 11.
		if(isCommonDepart(departid, userid) || (departids != null && departids.length > 10)){
			is = false;
		}
		else{
			String departidStr = getCommonDepartidStr();
			// Appends to the stored string, so "3,5" becomes "3,5,8" when adding 8; an empty store
			// starts with the bare id.
			if(departidStr != null && !("").equals(departidStr)){
				departidStr += "," + departid;
			}
			else{
				departidStr = "" + departid;
			}
			
			saveCommonDepartids(departidStr);
			
			initCommonDepartids(userid);
			
			is = true;
		}
		
		return is;
	}
	/**
	 * 将某个部门从到常用部门中删除
	 * @param departid
	 * @param userid
	 * @return
	 */
	public boolean removeMakeCommon(int departid, int userid){
		boolean is = false;
		validate(userid);
		
		if(departids == null || departids.length == 0){
			is = false;
		}
		else{
			// Rebuilds the string without departid, so {3,5,8} minus 5 saves "3,8". True is
			// returned even when departid was not in the list. Removing the last id saves an empty
			// string, which reloads departids as null.
			StringBuffer strBuf = new StringBuffer();
			for(int id : departids){
				if(id != departid){
					if(strBuf.length() ==  0){
						strBuf.append(id);
					}
					else{
						strBuf.append("," + id);
					}
				}
			}
			saveCommonDepartids(strBuf.toString());
			
			initCommonDepartids(userid);
			
			is = true;
		}
		
		return is;
	}
	/**
	 * 反转某个部门的是否常用
	 * @param departid
	 * @param userid
	 * @return
	 */
	public boolean toggleCommon(int departid, int userid){
		if(isCommonDepart(departid, userid)){
			removeMakeCommon(departid, userid);
		}
		else{
			addMakeCommon(departid, userid);
		}
		
		// Returns true whether or not the add or remove succeeded.
		return true;
	}
	/**
	 * 获得当前用户常用部门数组
	 * @param userid
	 */
	private void initCommonDepartids(int userid){
		validate(userid);
		
		int[] departidArray = null;
		String str = getCommonDepartidStr();
		if(str != null && !("").equals(str)){
			
			String[] array = str.split(",");
			if(array != null && array.length > 0){
				departidArray = new int[array.length];
				int i = 0;
				for(String idStr : array){
					int id = RegexUtils.getInt(idStr);
					// A parsed value not above zero leaves its slot at 0, so the array length
					// still equals the number of comma-separated parts.
					if(id > 0){
						departidArray[i] = id;
					}
					
					i ++;
				}
			}
		}
		
		departids = departidArray;
	}
	/**
	 * 获得当前用户验证用户常用部门数组
	 * @param userid
	 * @return
	 */
	public String[] gettCommonDepartids(int userid){
		validate(userid);
		
		String[] departidArray = null;
		String str = getCommonDepartidStr();
		if(str != null && !("").equals(str)){
			
			departidArray = str.split(",");
		}
		
		return departidArray;
	}
	public int[] getDepartids(int userid) {
		
		// Reloads from preferences for the current user in GlobalVarData; the userid argument is
		// not used.
		initCommonDepartids(GlobalVarData.getInstance().getCurrentUserId());
		
		return departids;
	}
	/**
	 * 保存当前验证用户常用部门
	 * @param common
	 */
	private void saveCommonDepartids(String common) {
		
		SharePrefs.set(SimbaApplication.mContext, currentUserid + "_commondepart", common);
	}
	
	private String getCommonDepartidStr(){
		return SharePrefs.get(SimbaApplication.mContext, currentUserid + "_commondepart", "");
	}
}
