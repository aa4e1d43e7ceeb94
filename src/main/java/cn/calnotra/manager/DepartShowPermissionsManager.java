/*
 * Writes department view permissions to the database without duplicates, judging a duplicate by
 * type plus obj. The single save checks the DAO before one insert. The list save also drops
 * repeats inside the list and writes what remains with one inserts call. The shared instance is
 * created lazily under the class lock.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.db.dao.UaceViewDepartmentDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门视权的保存（t_uace），内存中的状态由DepartShowPermissionsCache维护
 */
public class DepartShowPermissionsManager {
	
	private static DepartShowPermissionsManager instance = null;
	
	private DepartShowPermissionsManager(){
	}
	
	public static synchronized DepartShowPermissionsManager getInstance(){
		if(instance == null){
			instance = new DepartShowPermissionsManager();
		}
		return instance;
	}
	
	/**
	 * 保存一条视权，已有相同类型和对象的记录时不再保存
	 */
	public void save(UaceViewDepartment uaceViewDepartment){
		// Records without obj are ignored, since obj is half of the duplicate key.
		if(uaceViewDepartment == null || uaceViewDepartment.obj == null){
			return;
		}
		UaceViewDepartmentDao dao = DaoFactory.getInstance().getUaceViewDepartmentDao();
		if(!dao.search(uaceViewDepartment.type, uaceViewDepartment.obj)){
			dao.insert(uaceViewDepartment);
		}
	}
	
	/**
	 * 保存一组视权（一个事务），已有相同类型和对象的记录、列表中重复的记录都只保存一次
	 */
	public void save(List<UaceViewDepartment> list){
		if(list == null || list.isEmpty()){
			return;
		}
		UaceViewDepartmentDao dao = DaoFactory.getInstance().getUaceViewDepartmentDao();
		List<UaceViewDepartment> newList = new ArrayList<UaceViewDepartment>();
		for(UaceViewDepartment item : list){
			if(item == null || item.obj == null){
				continue;
			}
			boolean duplicate = false;
			// Linear scan of the items already accepted. For example, [A(1,"x"), B(1,"x"),
			// C(2,"x")] against an empty table inserts A and C.
			for(UaceViewDepartment added : newList){
				if(added.type == item.type && added.obj.equals(item.obj)){
					duplicate = true;
					break;
				}
			}
			// The in-list check runs first, so a repeated item skips the database query.
			if(!duplicate && !dao.search(item.type, item.obj)){
				newList.add(item);
			}
		}
		// When every item was filtered out, inserts is not called at all.
		if(!newList.isEmpty()){
			dao.inserts(newList);
		}
	}
}
