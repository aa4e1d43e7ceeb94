package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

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
import cn.calnotra.util.OpenChatActivityUtil;

/**
 * Tab content listing the user's groups. It is the discussion tab (pull-to-refresh, placeholder
 * with a create button when empty) with the groups in it: a tap opens the group chat, the button
 * creates a group, and a long press offers to dissolve or quit the group.
 */
public class GroupLayout extends DiscussionLayout {

	public GroupLayout(Context context) {
		super(context);
		setUpGroups();
	}

	public GroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpGroups();
	}

	/**
	 * Swaps the discussion adapter and tap for the group ones. The list already loaded by the
	 * constructor is shown again through the new adapter.
	 */
	private void setUpGroups() {
		groupAdapter = new GroupAdapter(getContext(), 0);
		groupView.setAdapter(groupAdapter);
		groupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The pull-to-refresh header takes position 0.
				Object obj = groupAdapter.getItem(arg2 - 1);
				if (obj != null) {
					GroupBean group = (GroupBean) obj;
					OpenChatActivityUtil.openChatActivityByGroup(group.gid, group.groupName, getContext());
				}
			}
		});
		if (list != null) {
			refreshMsg();
		}
	}

	/**
	 * Shows the groups held now at once, then reloads them on the pool thread; message 0 then
	 * redraws the list on the UI thread.
	 */
	@Override
	public void initData() {
		list = GroupData.getInstance().getGroups();

		if (list == null) {
			nodataLayout.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
		} else {
			refreshMsg();
		}

		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			public void run() {
				list = GroupData.getInstance().getGroups();
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		ActivityUtil.toCreateGroupActivity(getContext(), true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Object obj = groupAdapter.getItem(arg2 - 1);
		if (obj == null) {
			return false;
		}
		final GroupBean group = (GroupBean) obj;
		if (group.gid == 0) {
			return false;
		}

		final SimpleDailogBuilder builder = new SimpleDailogBuilder(getContext());
		builder.withTitle("解散/退出群组");
		builder.withMessageText(String.format("您确认要解散/退出群组[%s]?", group.groupName));
		builder.withButton1Text(R.string.cancel);
		builder.withButton2Text(R.string.ok);
		builder.setButton1Click(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.setButton2Click(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback's key goes with the request, so the server's answer reaches it; on
				// success the other members and the user's other devices are told.
				int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<GroupBean>() {

					@Override
					public void callback(GroupBean t) {
						AotImCom.getInstance().sendDissolveGroupBroadcast(group.gid, group.groupName);
						AotImCom.getInstance().sendDeleteGroupToDeviceMsg(group.gid);
					}
				});
				AotImFeatureCom.deleteGroup(group.gid, userKey);
				builder.dismiss();
			}
		});
		builder.show();
		return true;
	}
}
