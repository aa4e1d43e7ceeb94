/*
 * Screen for picking conference participants from past meetings. It hosts HistoryFragment and
 * shows the people already chosen in TmCache in a horizontal strip above a confirm button. A
 * broadcast receiver registered in onCreate calls onchange, which refreshes the button and the
 * strip. Confirming copies the selection into the start list and broadcasts the change. It then
 * opens the conference main screen and finishes. onDestroy unregisters the receiver and clears the
 * shared RecordPlayer.
 */
package cn.calnotra.activity.teleconference.history;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmMemberBean;
import cn.calnotra.activity.teleconference.addmember.MembersForChooseTmPersonAdapter;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.cache.RecordPlayer;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.view.HorizontalListView;

public class HistoryActivity extends SimbaBaseActivity implements
		MembersForTmChangeReceiverHandle.MembersChangeHandle, OnSuccessListener, OnErrorListener {
	LinearLayout fragContainer;
	private Button btn_sure;
	private HorizontalListView hlv_selected;
	MembersForChooseTmPersonAdapter adapter = null;
	MembersForTmChangeReceiverHandle receiveHandle;

	HistoryFragment frag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_activity_history);

		// initView must run before initEvent, because initEvent sets listeners on the button and
		// strip that initView looks up.
		initTitle();
		initView();
		initData();
		initEvent();

		// 每次选取人员之后的更新
		receiveHandle = new MembersForTmChangeReceiverHandle(this, this);
		// Registered only after the views exist, since onchange touches btn_sure and adapter.
		receiveHandle.registerReceive();
		
	}

	@Override
	public void onError(Ajax mAjax, Response response) {
	}

	@Override
	public void onSuccess(Object obj, Response response) {
	}

	@Override
	public void onInviteNew(String title, String phone) {
	}

	public void initView() {
		fragContainer = (LinearLayout) findViewById(R.id.history_ll_fragContainer);
		
		hlv_selected = (HorizontalListView) findViewById(R.id.history_HorizontialListView);
		btn_sure = (Button) findViewById(R.id.history_btn_sure);
		adapter = new MembersForChooseTmPersonAdapter(this);
		adapter.setList(TmCache.getChooseTmPersonData());
		
		setButtonUI();

		hlv_selected.setAdapter(adapter);
	}

	/**
	 * The label shows the count, e.g. 3 chosen gives "确定(3)". With nobody chosen the button fades
	 * to alpha 0.4, but it stays clickable and the click handler ignores it.
	 */
	private void setButtonUI() {
		int size = TmCache.getChooseTmPersonData().size();
		if (size > 0) {
			btn_sure.setText("确定(" + TmCache.getChooseTmPersonData().size() + ")");
		} else {
			btn_sure.setText("确定");
		}
		if (TmCache.getChooseTmPersonData().size() < 1) {
			btn_sure.setAlpha(0.4f);
		} else {
			btn_sure.setAlpha(1);
		}
	}

	public void initData() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		frag = new HistoryFragment();
		transaction.add(R.id.history_ll_fragContainer, frag);
		transaction.commit();
	}

	@Override
	public void initEvent() {
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trace: start list [host, A] and chosen [B, C]. Inserting start[0] gives chosen
				// [host, B, C], the start list becomes [host, B, C], and removing index 0 restores
				// chosen to [B, C]. Only the first start entry survives. The start list must be
				// non-empty here, or get(0) throws.
				if (TmCache.getChooseTmPersonData().size() > 0) {
					TmCache.getChooseTmPersonData().add(0, TmCache.getLst_beanForStartTm().get(0));
					TmCache.getLst_beanForStartTm().clear();
					TmCache.getLst_beanForStartTm().addAll(TmCache.getChooseTmPersonData());
					TmCache.getChooseTmPersonData().remove(0);
					// Broadcasts the change so registered receivers, including this screen's own,
					// refresh.
					MembersForTmChangeReceiverHandle.sendBroad(getActivity());
					ActivityUtil.toConferenceMainActivity(HistoryActivity.this, 1);
					finish();
				}
			}
		});

		hlv_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Tapping a chosen person removes them from the cache, then refreshes the
				// fragment's list and this screen's button and strip. frag is set in initData,
				// which has already run.
				TmMemberBean bean = (TmMemberBean) adapter.getItem(index);
				TmCache.removeOneFromChooseTmPersonList(bean);
				frag.refreshListData();
				onchange();
			}
		});
	}

	private void initTitle() {
		TextView tv = (TextView) findViewById(R.id.title_tv_left);
		tv.setText("历史会议");
		Button btn_right = (Button) findViewById(R.id.title_btn_right);
		btn_right.setVisibility(View.GONE);
		Button btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onchange() {
		setButtonUI();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		if (receiveHandle != null) {
			receiveHandle.cancelRegisterReceive();
		}
		// Releases the shared player's media when the screen is destroyed.
		RecordPlayer.getInstance().clearMp();
		super.onDestroy();
	}
}
