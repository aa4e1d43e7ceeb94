/*
 * Lists the members of discussions and reports a tapped member, by user id and nickname, to the
 * single-click listener. onCreateView calls initComponent, then initEvent, then initData, and that
 * order matters because initData fills mAdapter, which only exists once initComponent has run. The
 * shared selection set is either given to the constructor or swapped in later through
 * setAdapterSelectSet. setAdapterSelectSet rebinds the set on a live adapter and redraws it. Each
 * ToggleContactEvent also redraws the rows, so check marks follow selections made elsewhere.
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
 * The lint warning is suppressed because of the extra constructor. When Android recreates a
 * fragment it uses the no-arg constructor, so mSelectSet then arrives only through
 * setAdapterSelectSet.
 */
@SuppressLint("ValidFragment")
public class SelectDiscussionMemberFragment extends BaseSelectUserFragment{
	private static final String TAG = SelectDiscussionMemberFragment.class.getName();
	
	
	private ListView mListView = null;
	private SelectGroupMemberAdapter mAdapter = null;
	private List<GroupRelationBean> mList = null;
	
	public SelectDiscussionMemberFragment()
	{
		
	}
	
	public SelectDiscussionMemberFragment(AdapterSelectSet<SelectMemberItem> selectSet)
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
		
		// Before onCreateView there is no adapter yet, so the set is only stored here;
		// initComponent hands it to the adapter later.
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
		// 1 selects discussion members
		mList = DaoFactory.getInstance().getGroupRelarionDao().searchAllMember(1);
		// Click positions index into mList, so the adapter must be given this same list for a tap
		// to map to the right row.
		mAdapter.setList(mList);
	}

	
	
    @SuppressWarnings("unused")
    public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
    {
    	   // The base class handles the toggle first; the redraw then shows the resulting
    	   // selection state.
    	   super.onEventMainThread(event);
    	  if(mAdapter!=null)
    	  mAdapter.notifyDataSetChanged();
    }
	
	@Override
	public void onResume() {
		super.onResume();
        // The title is posted on every resume, not just once, so the shared title follows
        // whichever tab comes back to the front.
        EventBus.getDefault().post(SelectUserTitle.SELECT_DISCUSSION_TITLE);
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
		// The two true flags pause image loading while the list is scrolled and while it flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A tap only reports when the user is found in UserCacheManager; with no cached
				// info it is silently ignored. The first argument, 1, is the type used for users
				// here, while SelectGroupFragment passes 2 for groups.
				if(mSingleClickListener!=null){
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
