/*
 * Lets the user pick one friend group and returns it to the caller. The groups are copied into
 * mGroups, and their names go into a list adapter in the same order, so a list position indexes
 * mGroups directly. The group whose id matches the "fgid" extra starts checked.
 */
package cn.calnotra.activitys.friendgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友分组
 * 
 * Lists the friend groups with the one in the "fgid" extra checked. Tapping a group finishes with
 * RESULT_OK and the chosen group's "fgid" and "groupName"; Back leaves without a result.
 */
public class SelectFriendGroupActivity extends SimbaHeaderActivity {

	public static final String FGID = "fgid";
	public static final String GROUPNAME = "groupName";

	private ListView mListView;
	private List<FriendGroupBean> mGroups = new ArrayList<FriendGroupBean>();
	/**
	 * The group id from the extra, defaulting to 0. If no group has this id, no row starts
	 * checked.
	 */
	private int fgid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_selectfriendgroup);
		// Read before initComponentValue, which compares each group's id with it.
		fgid = getIntent().getIntExtra(FGID, 0);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (ListView) findViewById(R.id.scrselectfg_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mTitleText.setText("选择分组");
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// The list is cleared first, so calling this method again rebuilds it without duplicates.
		mGroups.clear();
		List<FriendGroupBean> groups = FriendGroupData.getInstance().getFriendGroups();
		if (groups != null) {
			mGroups.addAll(groups);
		}
		List<String> names = new ArrayList<String>();
		// Stays -1 when no group matches. If several groups share the id, the last one wins.
		int checked = -1;
		for (int i = 0; i < mGroups.size(); i++) {
			FriendGroupBean group = mGroups.get(i);
			names.add(TextUtil.getFliteStr(group.groupName));
			if (group.fgId == fgid) {
				checked = i;
			}
		}
		// Names are added in mGroups order, so row i shows mGroups.get(i).
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		if (checked >= 0) {
			mListView.setItemChecked(checked, true);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a position outside mGroups before it is used as an index.
				if (position < 0 || position >= mGroups.size()) {
					return;
				}
				FriendGroupBean group = mGroups.get(position);
				Intent data = new Intent();
				data.putExtra(FGID, group.fgId);
				data.putExtra(GROUPNAME, group.groupName);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
