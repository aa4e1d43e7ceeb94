/*
 * Shows the user's groups in a pull-to-refresh list, or a pull-to-refreshable empty view when
 * there are none. initData reads the groups from GroupData on the shared thread pool into list,
 * and the handler then applies them through refreshMsg. A pull asks AotImCom to reload user data,
 * and the refreshUserData or refreshUserDataFail callback then stops both spinners and reloads the
 * groups. Tapping a group opens its chat, and a long press asks before dissolving or quitting it.
 */
package cn.calnotra.activitys.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.GroupAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.data.GroupData;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UmenUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class GroupFragment extends SimbaBaseFragment implements PullToRefreshBase.OnRefreshListener,View.OnClickListener, AdapterView.OnItemLongClickListener{
	
	/**
	 * Handler message codes: REFRESH applies the loaded list and STOP_REFRESH ends the spinner on
	 * both pull views.
	 */
	private static final int REFRESH = 0;
	private static final int STOP_REFRESH = 1;
	
	protected PullToRefreshListView mGroupListView;
	protected PullToRefreshScrollView nodataLayout;
	protected GroupAdapter groupAdapter;
	protected Button createBtn;
	/**
	 * Filled by the background task in initData and read by refreshMsg once REFRESH arrives; null
	 * until the first load finishes.
	 */
	protected List<GroupBean> list;
	
	/**
	 * Holds the host activity, set in initComponent; it hides the inherited mContext of the same
	 * name.
	 */
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_group, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		// getView() only returns the inflated view after onCreateView, so lookups happen here, and
		// initEvent must run after initComponent because it attaches listeners to the views found
		// there.
		super.onViewCreated(view, savedInstanceState);

		initComponent();
		initEvent();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();

		mGroupListView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);

		// With (true, false), image loading pauses while the user drags the list but keeps going
		// during a fling.
		mGroupListView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true,
						false));

		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions count the pull-to-refresh header row first, so position 1 reads
				// adapter item 0.
				Object item = groupAdapter.getItem(arg2 - 1);
				if (item != null) {
					GroupBean bean = (GroupBean) item;
					OpenChatActivityUtil.openChatActivityByGroup(bean.gid,
							bean.groupName, mContext);
					UmenUtil.onEvent_group_to_chat(getActivity());
				}
			}
		});
		mGroupListView.getRefreshableView().setOnItemLongClickListener(this);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if(!NetWorkUtils.isAvailable(mContext)){
			ToastUtils.display(mContext, R.string.network_disconnect);
			// Completion is posted 100 ms later through the handler rather than called inline.
			handler.sendEmptyMessageDelayed(STOP_REFRESH, 100);
		}else{
			// When the request starts, the spinner keeps running until refreshUserData or
			// refreshUserDataFail stops it; when it fails to start, the spinner stops at once.
			boolean result = AotImCom.getInstance().getUserData();
			if(!result){
				refreshView.onRefreshComplete();
			}else{
				String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		}
	}
	
	public void onRefreshComplete(){
		mGroupListView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}
	
	private void initComponent() {
		mContext = getActivity();
		mGroupListView = (PullToRefreshListView) getView().findViewById(R.id.group_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) getView().findViewById(R.id.group_layout_nodata);
		createBtn = (Button) getView().findViewById(R.id.group_btn_create);
		groupAdapter = new GroupAdapter(mContext,0);
		mGroupListView.setAdapter(groupAdapter);
		createBtn.setOnClickListener(this);
		nodataLayout.setVisibility(View.GONE);
		// A cache color hint of 0 is transparent.
		mGroupListView.getRefreshableView().setCacheColorHint(0);

	}
	
	public void initData(){
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			public void run() {
				list = GroupData.getInstance().getGroups();
				handler.sendEmptyMessage(REFRESH);
			}
		});
	}
	public void refreshMsg() {
		// The background load can finish after the fragment is detached, so the views are left
		// alone in that case.
		if(!isAdded())
			return;
		if (list != null && list.size() != 0) {
			mGroupListView.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			groupAdapter.setList(list);
			groupAdapter.notifyDataSetChanged();
		} else {
			// A null or empty list shows the empty view, which still answers pulls because
			// initEvent gave it the same refresh listener.
			nodataLayout.setVisibility(View.VISIBLE);
			mGroupListView.setVisibility(View.GONE);
		}
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH:
				refreshMsg();
				break;
			case STOP_REFRESH:
				mGroupListView.onRefreshComplete();
				nodataLayout.onRefreshComplete();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// createBtn is the only view with this listener, so every click opens group creation.
		ActivityUtil.toCreateGroupActivity((Activity)mContext, true);
		UmenUtil.onEvent_group_to_create(getActivity());
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if (groupAdapter.getItem(arg2 - 1) == null)
			return false;
		final GroupBean group = (GroupBean) groupAdapter.getItem(arg2 - 1);
		if (group == null)
			return false;
		
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(mContext);
		builder.withTitle("解散/退出群组");
		builder.withMessageText(String.format("您确认要解散/退出群组[%s]?", group.groupName));
		builder.withButton1Text(R.string.cancel);
		builder.withButton2Text(R.string.ok);
		builder.setButton1Click(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.setButton2Click(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback is registered first so the returned key can go with the delete
				// request; when it fires, the dissolve is broadcast and devices are told to drop
				// the group.
				int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<GroupBean>() {

					@Override
					public void callback(GroupBean t) {
						if (group != null){
							AotImCom.getInstance().sendDissolveGroupBroadcast(group.gid,group.groupName);
							AotImCom.getInstance().sendDeleteGroupToDeviceMsg(group.gid);	
						}
					}
				});
				AotImFeatureCom.deleteGroup(group.gid,userKey);
				builder.dismiss();
			}
		});
		builder.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	@Override
	public void receiveChatMsg() {
		super.receiveChatMsg();
		// Redraws the current rows without reloading the list.
		groupAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void refreshGroupMember() {
		super.refreshGroupMember();
		groupAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void refreshUserData() {
		super.refreshUserData();
		// Success path of a pull: reset values, stop the spinners, reload the groups, then
		// register for the group list.
		initComponentValue();
		mGroupListView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
		AotImCom.getInstance().registGroupList();
	}
	
	@Override
	public void refreshUserDataFail() {
		super.refreshUserDataFail();
		mGroupListView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		// On failure the spinners still stop, and the locally stored groups are shown again.
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Groups are reloaded each time the fragment resumes; super.onResume also registers the IM
		// receiver.
		initData();
	}
}
