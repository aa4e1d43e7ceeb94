/*
 * Caches whether each department is shown, plus one "show all" flag. getShowDepartViewByDepartid
 * checks the show-all flag first, then the per-department map, then the department-view DAO. The
 * flag is loaded from the DAO at most once per init cycle, tracked by isInit. Each DAO answer is
 * stored in the map so later calls skip the query. The put overloads fill the flag and map from
 * UaceViewDepartment records and pass them to DepartShowPermissionsManager for saving, and clear
 * resets everything so the next query reads the DAO again.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.manager.DepartShowPermissionsManager;
import cn.calnotra.util.RegexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartShowPermissionsCache 
{
	
	@SuppressWarnings("unused")
	private static final String TAG = DepartShowPermissionsCache.class
			.getName();
	/**
	 * Lazily created singleton shared by every caller of getInstance.
	 */
	private static DepartShowPermissionsCache instance = null;

	// 显示全部
	private boolean isShowAllView = false; 
	
	// 是否已经初始化
	private boolean isInit = false;
	
	// 展示部门权限缓存
	private Map<Integer, Integer> showDepartMap = new HashMap<Integer, Integer>();

	// 展示
	public final int SHOW = 1;
	// 不展示
	public final int NOSHOW = 0;
	
	private DepartShowPermissionsCache() {
	}

	public static DepartShowPermissionsCache getInstance() {
		if (instance == null) {
			instance = new DepartShowPermissionsCache();
		}
		return instance;
	}
	
	public void clear() {
		// Resetting isInit makes the next isShowAllView call query the DAO again instead of
		// reusing the old flag.
		isInit = false;
		isShowAllView = false;
		showDepartMap.clear();
	}
	 
	// 是否展示全部
	public boolean isShowAllView(){
		
		//1.当前是否已经从数据库查询了数据
		
		//2.初始化展示全部
		initShwAllView();
		
		return isShowAllView;
	}
	
	// 设置展示全部
	public void setShowAllView(boolean show){
		// Marking isInit keeps initShwAllView from replacing this explicit value with a DAO
		// result.
		isInit = true;
		isShowAllView = show;
	}
	
	/**
	 * 初始化部门可展示全部应用的状态 *
	 */
	public void initShwAllView() {
		// The DAO is read only on the first call after construction or clear; later calls return
		// the stored flag.
		if (!isInit) {
			isInit = true;
			isShowAllView = DaoFactory.getInstance()
					.getUaceViewDepartmentDao()
					.search(2, "");  //用户可见部门信息 ：查询全部可见有没有设置权限
		}
	}

	// 设置展示部门id
	public void setShowDepartView(int departid) {
		// Only SHOW is ever written here; a NOSHOW entry comes only from the DAO path in
		// getShowDepartViewByDepartid.
		showDepartMap.put(departid, SHOW);
	}

	/**
	 * 根据部门id获取部门可见状态* 1:先判断是否展示全部 2：跟据部门map获取 3：数据库查询
	 * 
	 * @param departid
	 * @return
	 */
	public boolean getShowDepartViewByDepartid(int departid) {
		boolean isShow = false;

		// When show-all is set, every department id is visible and the map is not consulted.
		if (isShowAllView()) {
			isShow = true;
		} else {
			// 查询map缓存
			if (showDepartMap.containsKey(departid)) {
				int show = showDepartMap.get(departid);
				isShow = (show == SHOW);
			} else {
				// 数据库查询
				boolean bool = DaoFactory.getInstance()
						.getUaceViewDepartmentDao()
						.search(2, "" + departid);
				
				// Both outcomes are cached so a hidden department is not queried again; e.g.
				// departid 12 answered false is stored as NOSHOW and the next call returns false
				// from the map.
				if (bool) {
					showDepartMap.put(departid, SHOW);
				} else {
					showDepartMap.put(departid, NOSHOW);
				}
				isShow = bool;
			}

		}
		return isShow;
	}

	// 缓存部门可见状态
	public void put(UaceViewDepartment uaceViewDepartment,boolean flag) {

		if (uaceViewDepartment != null) {

			// An empty obj marks a show-all record; any other obj is parsed as a department id.
			if ("".equals(uaceViewDepartment.obj)) {// 可见全部状态
				isShowAllView = true;
			} else {// 可见部门id
				int departid = RegexUtils.getInt(uaceViewDepartment.obj);
				// A parsed id of 0 is not stored.
				if (departid != 0) {
					showDepartMap.put(departid, SHOW);
				}
			}
			
			// The list overload passes false and saves the whole list once afterwards, instead of
			// once per record.
			if(flag){
				DepartShowPermissionsManager.getInstance().save(uaceViewDepartment);
			}
		}
	}
	
	public void put(List<UaceViewDepartment> list) {
		
		// Marking isInit first makes the list the source of the show-all flag, so initShwAllView
		// will not overwrite it from the DAO.
		if(!isInit){
			isInit = true;
		}
		
		if (list != null) {
			for (UaceViewDepartment uaceViewDepartment : list) {
				put(uaceViewDepartment, false);
			}
		}
		
		DepartShowPermissionsManager.getInstance().save(list);

	}

}
