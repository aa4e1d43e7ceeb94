/*
 * Lets the user pick a parent department by walking down the organisation tree, and returns the
 * picked id to the caller. initData works out the starting level and the breadcrumb trail, which
 * holds "首页" (id -1), the company, and the ancestors of the start. searchDepartMent reloads
 * list_depart for the current parentid and records in map_parent whether each department has
 * children. DepartmentAdapter shows an unfold icon only for departments that have children;
 * tapping it moves one level down and adds a breadcrumb. Tapping an earlier breadcrumb cuts the
 * trail back to that level, and tapping a row ends the screen with that department's id.
 */
package cn.calnotra.activitys.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.org.adapter.NavigationTitleAdapter;
import cn.calnotra.activitys.org.bean.NavigationTitleItem;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.db.DaoFactory;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择上级部门
 */
public class ChooseDepartmentActivity extends SimbaHeaderActivity{

	public static final String NAME_checkid="name_checkid";
	public static final String DEPARTID = "departid";

	/**
	 * The department whose children are listed right now; -1 means the top level, where only the
	 * company itself is listed.
	 */
	int parentid;
	DepartBean departBeanCurrent;
	/**
	 * Cache of departId to "has child departments", filled lazily so each id is queried from the
	 * database at most once while the screen is open.
	 */
	HashMap<Integer, Boolean> map_parent = new HashMap<Integer, Boolean>();
	List<DepartBean> list_depart;
	CompanyBean companybean;
	ListView lv;
	Context context;
	DepartmentAdapter adapter;
	NavigationTitleAdapter mNavigationAdapter;
	TwoWayGridView mNavigationGridView;
	List<NavigationTitleItem> mNavigationList=new ArrayList<NavigationTitleItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosedep);
		context = this;
		initData();
		initComponent();
		initComponentValue();
		initEvent();
	}

	private void initData() {
		// 0 means no department was passed, and the list then starts at the company's children.
		parentid = getIntent().getIntExtra(DEPARTID, 0);
		// The -1 id is the marker that searchDepartMent treats as the top level, which shows the
		// company as a single row.
		NavigationTitleItem firstItem = new NavigationTitleItem(-1, "首页");
		mNavigationList.add(firstItem);
		companybean = DaoFactory.getInstance().getCompanyDao().search();
		if (companybean == null) {
			finish();
		}else{
			NavigationTitleItem  tempItem=new NavigationTitleItem(companybean.id, companybean.name);
			mNavigationList.add(tempItem);
			// For a passed department the list starts at that department's parent, so the
			// department appears among its siblings; for example, departid 12 with parent 5 gives
			// parentid 5 and lists the children of 5.
			if (parentid == 0) {
				parentid = companybean.id;
			}else{
				DepartBean temp=DaoFactory.getInstance().getDepartDao().searchDepart(parentid);
				if(temp!=null&&temp.departId!=0){
					parentid=temp.parentDepartId;
				}
				List<DepartBean> departs=new ArrayList<DepartBean>();
				// Fills departs with the ancestor chain of parentid for the breadcrumb; the
				// contains check relies on NavigationTitleItem.equals so that the company or a
				// repeated level is not added twice.
				DepartCacheManager.getParentDeparts(departs,parentid);
				if(departs!=null){
					for (DepartBean depart : departs) {
						NavigationTitleItem item=new NavigationTitleItem(depart.departId, depart.departName);
						if(!mNavigationList.contains(item)){
							mNavigationList.add(item);								
						}
					}
				}
			}
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		lv = (ListView) findViewById(R.id.chooseDepartment_lv);
		mNavigationGridView=(TwoWayGridView) findViewById(R.id.chooseDepartment_gridview_);
		// A fully transparent ColorDrawable removes the visible selection highlight from the
		// breadcrumb strip.
		mNavigationGridView.setSelector(new ColorDrawable(0));
		mTitleText.setText("选择上级部门");
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		adapter = new DepartmentAdapter();
		lv.setAdapter(adapter);
		// The adapter must be created and set before this call, because searchDepartMent pushes
		// its result through adapter.resetListData.
		searchDepartMent();

		mNavigationAdapter=new NavigationTitleAdapter(this);
		mNavigationAdapter.setList(mNavigationList);
		mNavigationGridView.setAdapter(mNavigationAdapter);

	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mNavigationGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the last breadcrumb, which is the level already shown, changes nothing.
				if(position==mNavigationAdapter.getCount()-1){
					return;
				}
				//更新数据列表
				NavigationTitleItem item=mNavigationList.get(position);
				parentid=item.departid;
				searchDepartMent();

				//更新导航列表
				for (int i = mNavigationList.size(); i >position+1; i--) {
					mNavigationList.remove(i-1);
				}					
				// Selecting an index equal to the count scrolls the strip to its end, so the
				// current level stays visible.
				mNavigationGridView.setSelection(mNavigationAdapter.getCount());					
				mNavigationAdapter.notifyDataSetChanged();		
			
			}			
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexing list_depart directly works because the adapter was given this same list
				// object in resetListData.
				int departid = list_depart.get(position).departId;
				selectDep(departid);
			}
		});
	}

	private void selectDep(int id) {
		Intent intent = new Intent();
		intent.putExtra(NAME_checkid, id);
		// Result code 0 with the id under NAME_checkid; the caller reads only the extra and does
		// not check the result code.
		setResult(0, intent);
		onBackPressed();
	}

	private void searchDepartMent() {
		if (parentid == -1) {
			// The list is reused and cleared rather than replaced, because the adapter holds the
			// same reference.
			if (list_depart == null) {
				list_depart = new ArrayList<DepartBean>();
			} else {
				list_depart.clear();
			}
			// 添加公司
			DepartBean depart = new DepartBean();
			depart.departId = companybean.id;
			depart.departName = companybean.name;
			list_depart.add(depart);
			if (!map_parent.containsKey(depart.departId)) {
				List<DepartBean> list_depart_child = DaoFactory.getInstance()
						.getDepartDao().searchDepartByParentId(depart.departId);
				if (list_depart_child != null && list_depart_child.size() > 0) {
					map_parent.put(depart.departId, true);
				} else {
					map_parent.put(depart.departId, false);
				}
			}
			// At the top level the list has exactly one row: a DepartBean made from the company's
			// id and name.
			adapter.resetListData(list_depart);
		} else {
			// Below the top level the list is replaced by the database result, and a null result
			// becomes an empty list.
			list_depart = DaoFactory.getInstance().getDepartDao()
					.searchDepartByParentId(parentid);
			if (list_depart == null) {
				list_depart = new ArrayList<DepartBean>();
			}
			for (int i = 0; i < list_depart.size(); i++) {
				DepartBean bean = list_depart.get(i);
				if (!map_parent.containsKey(bean.departId)) {
					List<DepartBean> list_depart_child = DaoFactory
							.getInstance().getDepartDao()
							.searchDepartByParentId(bean.departId);
					if (list_depart_child != null
							&& list_depart_child.size() > 0) {
						map_parent.put(bean.departId, true);
					} else {
						map_parent.put(bean.departId, false);
					}
				}
			}
			adapter.resetListData(list_depart);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public class DepartmentAdapter extends BaseAdapter {

		List<DepartBean> list_data = new ArrayList<DepartBean>();
		LayoutInflater li = LayoutInflater.from(context);

		/**
		 * Stores the caller's list reference without copying it, so later changes to list_depart
		 * are seen after the next notify.
		 */
		private void resetListData(List<DepartBean> list_depart) {
			list_data = list_depart;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return list_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				holderView = new HolderView();

				convertView = li.inflate(R.layout.item_choosedepartment, null);
				convertView.setTag(holderView);
				holderView.tv_depname = (TextView) convertView
						.findViewById(R.id.itemChoosedep_tv_depname);
				holderView.iv = (ImageView) convertView
						.findViewById(R.id.itemChoosedep_iv_unfold);
				holderView.view_line = convertView
						.findViewById(R.id.itemChoosedep_tv_unfold);
			}
			final DepartBean bean = (DepartBean) getItem(position);
			holderView.tv_depname.setText(bean.departName);
			
			// Only a cached true shows the unfold icon; ids missing from the map and ids cached as
			// false are treated as leaves.
			if (map_parent.containsKey(bean.departId)
					&& map_parent.get(bean.departId) == true) {
				holderView.iv.setVisibility(View.VISIBLE);
				holderView.view_line.setVisibility(View.VISIBLE);
				// The listener is set again on every bind, so a recycled row always drills into
				// the department it shows now: it reloads the list for that id and appends a
				// breadcrumb if that id is not already in the trail.
				holderView.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						parentid=bean.departId;
						departBeanCurrent=bean;
						searchDepartMent();
						
						NavigationTitleItem firstItem = new NavigationTitleItem(bean.departId, bean.departName);
						if(!mNavigationList.contains(firstItem)){
							mNavigationList.add(firstItem);		
							mNavigationAdapter.notifyDataSetChanged();
						}
					}
				});
			} else {
				holderView.iv.setVisibility(View.GONE);
				// INVISIBLE keeps the line's space in the layout, so leaf rows line up with rows
				// that have an unfold icon.
				holderView.view_line.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class HolderView {
			TextView tv_depname;
			ImageView iv;
			View view_line;
		}

	}

}
