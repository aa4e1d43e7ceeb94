/*
 * Lists the members of regular groups and reports a tapped member to the single-click listener.
 * onCreateView runs initComponent, then initEvent, then initData. initData calls
 * searchAllMember(0) synchronously and fills the adapter built in initComponent, so that order is
 * required. The no-arg constructor turns check mode on, while the constructor taking a selection
 * set leaves it at the base default. ToggleContactEvent redraws the rows, and setAdapterSelectSet
 * rebinds and redraws a live adapter.
 */
package cn.calnotra.selectmember.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.SelectGroupMemberAdapter;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The extra constructor needs this suppression, and a fragment the system recreates gets its
 * selection set only through setAdapterSelectSet.
 */
@SuppressLint("ValidFragment")
public class SelectGroupMemberFragment extends BaseSelectUserFragment{
	private static final String TAG = SelectDiscussionMemberFragment.class.getName();
	
	
	private ListView mListView = null;
	private SelectGroupMemberAdapter mAdapter = null;
	private List<GroupRelationBean> mList = null;
	
	public SelectGroupMemberFragment()
	{
		// Check mode is enabled only on this path; a fragment built with a selection set keeps the
		// inherited value.
		isCheckModule = true;
	}
	
	public SelectGroupMemberFragment(AdapterSelectSet<SelectMemberItem> selectSet)
	{
		mSelectSet = selectSet;
	}
	
	@Override
	public void setSingleClickListener(SingleClickListener singleClickListener) {
		this.mSingleClickListener = singleClickListener;
	}
	
	@Override
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> adapterset) {
		this.mSelectSet = adapterset;
		// With no adapter yet the set is just stored, and initComponent passes it on once the view
		// exists.
		if(mAdapter != null)
		{
			mAdapter.setAdapterSelectSet(this.mSelectSet);
			mAdapter.notifyDataSetChanged();
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_select, container, false);
		
		initComponent(view);
		
		initEvent();
		
		initData();
		
		return view;
	}

	

	protected void initData() {
		// 0 selects regular group members
		mList = DaoFactory.getInstance().getGroupRelarionDao().searchAllMember(0);
		// The click handler indexes mList by position, so this must be the same list the adapter
		// displays.
		mAdapter.setList(mList);		
	}

    @SuppressWarnings("unused")
    public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
    {
    	   // Redrawing after the base handler lets the rows show the toggled state.
    	   super.onEventMainThread(event);
    	   if(mAdapter!=null)
    	    mAdapter.notifyDataSetChanged();
    }

	
	@Override
	public void onResume() {
		super.onResume();
        // The same title is posted as in SelectGroupFragment, and it is re-posted on each resume
        // so the title follows this fragment.
        EventBus.getDefault().post(SelectUserTitle.SELECT_GROUP_TITLE);
	}
	
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		
		mListView = (ListView) view.findViewById(R.id.select_listview);
		mAdapter = new SelectGroupMemberAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mAdapter.setAdapterSelectSet(this.mSelectSet);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				if(mSingleClickListener!=null){
					// A member is reported only when UserCacheManager has their info, because the
					// nickname comes from there. Without it the tap is ignored.
					GroupRelationBean bean = mList.get(position);
					if(bean!=null){
							
							UserInfoBean info =UserCacheManager.getInstance().getUserInfoByUserId(bean.userid);
							if(info!=null){
								mSingleClickListener.onSingleClick(1,bean.userid,0,info.getNickName());
							}
						}

					}
				
				
			}	
		
		});
		
	}
	
	

	
}
