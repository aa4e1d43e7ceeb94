/*
 * Shows the user's friends in the shared select layout, with the main adapter handling the clicks
 * itself. Unlike the member fragments, onCreateView loads no data. Instead, every onResume posts
 * the friend title and reloads the list from FriendGroupData, rebinding both the list and the
 * selection set. The setters for the click listener and for check mode store the value and also
 * forward it to the main adapter and to the inherited mSearchAdapter when they exist.
 * initComponent copies the stored values into the new adapter, so these setters take effect
 * whether they are called before or after the view is built.
 */
package cn.calnotra.selectmember.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.selectmember.adapter.SelectFriendAdapter;
import cn.calnotra.util.AdapterSelectSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressLint("ValidFragment")
public class SelectFriendFragment extends BaseSelectUserFragment {
	
	private static final String TAG = SelectFriendFragment.class.getName();
	
	private ListView mListView = null;
	private SelectFriendAdapter mAdapter ;
	private List<FriendRelationBean> mList = null;
	
	
	public SelectFriendFragment()
	{
		
	}
	
	public SelectFriendFragment(AdapterSelectSet<SelectMemberItem> selectSet)
	{
		mSelectSet = selectSet;
	}
	
	@Override
	public void setSingleClickListener(SingleClickListener singleClickListener) {
		this.mSingleClickListener = singleClickListener;
		// Both adapters may be null before onCreateView; the stored field is picked up when the
		// adapter is created.
		if(mAdapter != null)
			mAdapter.setSingleClickListener(singleClickListener);
		// mSearchAdapter comes from the base class, so it needs the same listener as the main list
		// for taps in search results.
		if(mSearchAdapter != null)
			mSearchAdapter.setSingleClickListener(singleClickListener);
	}
	
	@Override
	public void setIsCheckModule(boolean isCheckModule) {
		this.isCheckModule = isCheckModule;
		if(mAdapter != null)
			mAdapter.setIsCheckModule(isCheckModule);
		if(mSearchAdapter != null)
			mSearchAdapter.setIsCheckModule(isCheckModule);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select, container, false);
		
		initComponent(view);
		initEvent();
		
		return view;
	}
	
	@Override
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> adapterset) {
		this.mSelectSet = adapterset;
		// Unlike the member fragments this does not redraw; the new set shows after the next
		// initData, which calls notifyDataSetChanged.
		if(mAdapter != null)
		{
			mAdapter.setAdapterSelectSet(this.mSelectSet);
			
		}
		
	}
	
	/**
	 * Only called from onResume, which comes after onCreateView, so mAdapter is already built
	 * here.
	 */
	protected void initData() {
		mList = FriendGroupData.getInstance().getAllFriends();
		mAdapter.setList(mList);
		// The set is rebound on each reload, so a set replaced while paused still reaches the
		// adapter.
		mAdapter.setAdapterSelectSet(mSelectSet);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        EventBus.getDefault().post(SelectUserTitle.SELECT_FRIEND_TITLE);
        // Reloading on each resume picks up friends that changed while this fragment was in the
        // background.
        initData();
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		
		mListView = (ListView) view.findViewById(R.id.select_listview);
		mAdapter = new SelectFriendAdapter(getActivity());
		// These copy values set before the view existed, because the setters skip a null adapter.
		mAdapter.setSingleClickListener(mSingleClickListener);
		mAdapter.setIsCheckModule(isCheckModule);
		mListView.setAdapter(mAdapter);
		
	}
	
    @SuppressWarnings("unused")
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
    {
  	   super.onEventMainThread(event);
  	   if(mAdapter != null)
  	   mAdapter.notifyDataSetChanged();
    }

	@Override
	protected void initEvent() {
		super.initEvent();
		// No item click listener is set here, since SelectFriendAdapter received
		// mSingleClickListener in initComponent.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
	}
	
}
