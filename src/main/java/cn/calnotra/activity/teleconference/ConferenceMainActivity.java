/*
 * Drives one conference screen in two modes, chosen by TmCurrentState.isTmRunning(). Before a
 * conference it edits the start list kept in TmCache. After the start button is pressed, a create
 * request runs, then a control login whose key is stored in TmCurrentState. A background thread
 * then polls member status with that key. The thread never touches views: onStatus posts messages
 * to the main-thread handler, which calls refreshUI. All Ajax results come back through onSuccess
 * and onError, routed by request id. Member and operation results are written as text lines into
 * TmCurrentState, which calls onTmInfoChange to show them.
 */
package cn.calnotra.activity.teleconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.adapter.TmInfoChangeAdapter;
import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.EnterConferenceResp;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.activity.teleconference.api.conferencestate.ConferenceStateModel;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceControl;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParams;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParse;
import cn.calnotra.activity.teleconference.api.createconference.CreateResultModel;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusControl;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusModel;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusParse;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusRequestData;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusResponseData;
import cn.calnotra.activity.teleconference.api.mediaapi.invitenew.InviteNewControl;
import cn.calnotra.activity.teleconference.api.mediaapi.invitenew.InviteNewParse;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.RequestDataTmControlKey;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.TmControlKeyControl;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.TmControlKeyModel;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.TmControlKeyParse;
import cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol.MemberControlControl;
import cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol.MemberControlParse;
import cn.calnotra.activity.teleconference.api.mediaapi.tmopt.TmOperatorControl;
import cn.calnotra.activity.teleconference.api.mediaapi.tmopt.TmOperatorParse;
import cn.calnotra.activity.teleconference.base.ThreadControl;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 电话会议主界面。
 * 
 * 发起前：显示参会人员（TmCache 的发起列表，第一个为自己），可添加（选择联系人）、移除、查看历史会议；
 * 点“发起会议”向会议服务器发起，成功后用返回的会议号和密码登录会议控制，取得控制密钥。
 * 发起后：每 TmConfig.TM_MemberStatus_refreshFrequency 毫秒查询一次会议和成员状态，
 * 点成员可静音、静听、移出、重新呼叫，另有全体静音、录音、彩铃、短信通知和邀请新成员。
 * 会议状态保存在 TmCurrentState，离开界面后再进入仍显示进行中的会议。
 * 
 * 打开方式（ActivityUtil.toConferenceMainActivity）：无参数；from=1（历史会议选好成员后）；
 * simbas/names（从聊天发起，这些人加入发起列表）。
 */
public class ConferenceMainActivity extends SimbaBaseActivity implements
		MembersForTmChangeReceiverHandle.MembersChangeHandle, TmCurrentState.OnTmInfoChangeListener {

	/**
	 * Log tag for status dumps and errors.
	 */
	private static final String TAG = "ConferenceMainActivity";

	/**
	 * Intent extra holding an int telling how the screen was opened; compared with FROM_history.
	 */
	public static final String NAME_from = "from";
	/**
	 * Intent extra holding an int array of ids; it is removed once read.
	 */
	public static final String NAME_simbas = "simbas";
	/**
	 * Intent extra holding display names aligned by index with NAME_simbas; it is removed once
	 * read.
	 */
	public static final String NAME_names = "names";
	/** 从历史会议选好成员后打开 */
	public static final int FROM_history = 1;

	/**
	 * Posted by onStatus when updateStatus reports a change, to redraw the whole screen.
	 */
	private static final int WHAT_refreshStatus = 1;
	/**
	 * Posted by onStatus when the server reports the conference over.
	 */
	private static final int WHAT_conferenceOver = 2;
	/**
	 * Self-rescheduling one-second tick that updates the elapsed time text while the screen is in
	 * front.
	 */
	private static final int WHAT_timer = 3;

	private Button btn_left;
	private Button btn_history;
	private TextView tv_state;
	private EditText et_subject;
	private GridView gv_members;
	private View ll_control;
	private Button btn_muteAll;
	private Button btn_record;
	private Button btn_ring;
	private Button btn_sms;
	private ListView lv_info;
	private Button btn_start;

	/**
	 * Grid adapter that switches between start-list beans and live member statuses in refreshUI.
	 */
	private ConferencePersonAdater adapter;
	private TmInfoChangeAdapter infoAdapter;
	/**
	 * Backing list for infoAdapter, refilled from TmCurrentState on every onTmInfoChange.
	 */
	private List<String> list_info = new ArrayList<String>();

	private MembersForTmChangeReceiverHandle receiveHandle;

	/** 会议状态查询线程 */
	private ThreadControl statusThread = null;

	/**
	 * Set first in onDestroy; handler messages and Ajax callbacks that arrive later check it and
	 * do nothing.
	 */
	private boolean isActDestroyed = false;
	/**
	 * Read by the WHAT_timer case to decide whether to schedule the next tick.
	 */
	private boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calls_tm_conference_main);

		initView();
		initEvent();

		// 选择联系人页面改变发起列表后刷新
		receiveHandle = new MembersForTmChangeReceiverHandle(this, this);
		receiveHandle.registerReceive();
		TmCurrentState.getInstance().setOnTmInfoChangeListener(this);

		// The intent is handled before the first refreshUI so the grid shows the prepared start
		// list, and the status thread is restarted when a conference was already running on entry.
		handleIntent(getIntent());
		refreshUI();
		onTmInfoChange();
		if (TmCurrentState.getInstance().isTmRunning()) {
			startStatusThread();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the intent that first created the
		// activity.
		setIntent(intent);
		handleIntent(intent);
		refreshUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		refreshUI();
		// Removing pending ticks before sending a new one keeps a single one-second chain even
		// after repeated resumes.
		handler.removeMessages(WHAT_timer);
		handler.sendEmptyMessage(WHAT_timer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		handler.removeMessages(WHAT_timer);
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the handler is cleared and the thread stopped, so anything
		// already in flight sees it.
		isActDestroyed = true;
		handler.removeCallbacksAndMessages(null);
		stopStatusThread();
		if (receiveHandle != null) {
			receiveHandle.cancelRegisterReceive();
			receiveHandle = null;
		}
		// Cleared so the singleton state does not keep calling back into a destroyed activity.
		TmCurrentState.getInstance().setOnTmInfoChangeListener(null);
		super.onDestroy();
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_history = (Button) findViewById(R.id.title_btn_right);
		tv_state = (TextView) findViewById(R.id.conferenceMain_tv_state);
		et_subject = (EditText) findViewById(R.id.conferenceMain_et_subject);
		gv_members = (GridView) findViewById(R.id.conferenceMain_gv_members);
		ll_control = findViewById(R.id.conferenceMain_ll_control);
		btn_muteAll = (Button) findViewById(R.id.conferenceMain_btn_muteAll);
		btn_record = (Button) findViewById(R.id.conferenceMain_btn_record);
		btn_ring = (Button) findViewById(R.id.conferenceMain_btn_ring);
		btn_sms = (Button) findViewById(R.id.conferenceMain_btn_sms);
		lv_info = (ListView) findViewById(R.id.conferenceMain_lv_info);
		btn_start = (Button) findViewById(R.id.conferenceMain_btn_start);

		adapter = new ConferencePersonAdater(this);
		gv_members.setAdapter(adapter);
		infoAdapter = new TmInfoChangeAdapter(list_info, this);
		lv_info.setAdapter(infoAdapter);
	}

	@Override
	protected void initEvent() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 历史会议里选择的成员从当前的发起列表开始
				TmCache.initChooseTmPersonData();
				TmActivityUtil.toHistoryActivity(ConferenceMainActivity.this);
			}
		});
		gv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMemberClick(position);
			}
		});
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button starts a conference or leaves control, chosen from the current
				// state at click time.
				if (TmCurrentState.getInstance().isTmRunning()) {
					onExitControlClick();
				} else {
					startConference();
				}
			}
		});
		btn_muteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each toggle sends the opposite of the current flag; the flag only flips in
				// onTmOperatorSuccess after the server confirms.
				operatorTm(TmCurrentState.getInstance().isMuteAll() ? TmOperatorControl.OPTYPE_cancelMuteAll
						: TmOperatorControl.OPTYPE_muteAll);
			}
		});
		btn_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operatorTm(TmCurrentState.getInstance().isRecording() ? TmOperatorControl.OPTYPE_pauseRecord
						: TmOperatorControl.OPTYPE_startRecord);
			}
		});
		btn_ring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operatorTm(TmCurrentState.getInstance().isRingOpen() ? TmOperatorControl.OPTYPE_cancelConferenceRing
						: TmOperatorControl.OPTYPE_openConferenceRing);
			}
		});
		btn_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSmsNotice();
			}
		});
	}

	/**
	 * 按打开方式准备发起列表。会议进行中时不改变发起列表
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// NAME_from is read but not removed, so it is seen again whenever this intent is handled
		// again.
		int[] simbas = intent.getIntArrayExtra(NAME_simbas);
		String[] names = intent.getStringArrayExtra(NAME_names);
		int from = intent.getIntExtra(NAME_from, 0);
		// 用过的参数清掉，界面重建时不再处理
		intent.removeExtra(NAME_simbas);
		intent.removeExtra(NAME_names);

		// While a conference runs, the start list is left untouched and a chat-started invite is
		// refused with a toast.
		if (TmCurrentState.getInstance().isTmRunning()) {
			if (simbas != null) {
				ToastUtils.display(this, "当前电话会议进行中，请用“添加”邀请新成员");
			}
			return;
		}

		if (simbas != null) {
			// A chat invite rebuilds the start list from scratch before adding the given people.
			TmCache.initContactBeansForStartTm();
			int self = GlobalVarData.getInstance().getCurrentSimbaId();
			for (int i = 0; i < simbas.length; i++) {
				int simba = simbas[i];
				// 数组里可能留有 0 的空位
				if (simba == 0 || simba == self) {
					continue;
				}
				// A names array shorter than simbas gives null, and createMemberBySimba then falls
				// back to the id digits.
				String name = (names != null && i < names.length) ? names[i] : null;
				TmCache.addOneContactBeanForStartTm(createMemberBySimba(simba, name));
				// The check runs after each add, so the loop stops as soon as the list size passes
				// MAX_TM_NUMBERS.
				if (TmCache.getLst_beanForStartTm().size() > TmConfig.MAX_TM_NUMBERS) {
					break;
				}
			}
		} else if (from == FROM_history) {
			// HistoryActivity 已写好发起列表
			if (TmCache.getLst_beanForStartTm().isEmpty()) {
				TmCache.initContactBeansForStartTm();
			}
		} else if (TmCache.getLst_beanForStartTm().isEmpty()) {
			TmCache.initContactBeansForStartTm();
		}
	}

	/**
	 * 由壹信号码生成参会人：用户缓存里有这个人时按他的入会号码（手机号优先），否则用壹信号码
	 */
	private TmMemberBean createMemberBySimba(int simba, String name) {
		UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simba);
		TmMemberBean bean;
		// A cached user with a nonzero userid gives a bean built from their numbers; otherwise
		// type 1 is used with the id digits as the phone number.
		if (user != null && user.userid != 0) {
			bean = TmMemberBean.createBeanFirstPhoneNumber(user);
		} else {
			bean = new TmMemberBean();
			bean.type = 1;
			bean.setPhoneNum("" + simba);
		}
		// A bean without a name takes the passed name, or the id digits when that is empty too.
		if (TextUtil.isEmpty(bean.getName())) {
			bean.setName(TextUtil.isEmpty(name) ? "" + simba : name);
		}
		return bean;
	}

	/**
	 * 按是否在会议中刷新整个界面
	 */
	private void refreshUI() {
		if (isActDestroyed) {
			return;
		}
		TmCurrentState state = TmCurrentState.getInstance();
		boolean running = state.isTmRunning();
		if (!running) {
			adapter.setBeanType(ConferencePersonAdater.BEAN_TYPE_ContactBean);
			adapter.setDataContactBean(TmCache.getLst_beanForStartTm());
			et_subject.setVisibility(View.VISIBLE);
			ll_control.setVisibility(View.GONE);
			lv_info.setVisibility(View.GONE);
			btn_history.setVisibility(View.VISIBLE);
			btn_start.setText("发起会议");
			// A nonzero created time while not running means a create is in flight or has just
			// been made, so "creating" is shown instead of "not started".
			if (TmCurrentState.getInstance().getCurrentTmCreatedSystime() > 0) {
				tv_state.setText(TmConfig.Str_ConferenceState_creating);
			} else {
				tv_state.setText(TmConfig.Str_ConferenceState_unstart);
			}
		} else {
			List<TmMemberStatusInfo> list = state.getCurrentMemberStatusInfos();
			// 最后一项为“添加”
			TmMemberStatusInfo add = new TmMemberStatusInfo();
			add.setSelfIsForAddMember();
			list.add(add);
			adapter.setBeanType(ConferencePersonAdater.BEAN_TYPE_TmMemberStatusInfo);
			adapter.setData(list);
			et_subject.setVisibility(View.GONE);
			ll_control.setVisibility(View.VISIBLE);
			lv_info.setVisibility(View.VISIBLE);
			btn_history.setVisibility(View.GONE);
			btn_start.setText("退出会议控制");
			btn_muteAll.setText(state.isMuteAll() ? "取消全体静音" : "全体静音");
			btn_record.setText(state.isRecording() ? "暂停录音" : "开始录音");
			btn_ring.setText(state.isRingOpen() ? "关闭彩铃" : "开启彩铃");
			// Only the running branch calls refreshStateText; the timer keeps calling it and it
			// returns at once when no conference runs.
			refreshStateText();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 会议进行中的状态文字：创建中、系统拨号中、会议已进行 计时
	 */
	private void refreshStateText() {
		TmCurrentState state = TmCurrentState.getInstance();
		if (!state.isTmRunning()) {
			return;
		}
		TmConferenceInfo info = state.getCurrentConferenceInfo();
		// The subject, when present, prefixes the state text followed by two spaces.
		String subject = (info != null && !TextUtil.isEmpty(info.getSubject())) ? info.getSubject() + "  " : "";
		if (state.getConferenceState() == TmConfig.ConferenceState_created) {
			long start = state.getTmStartTimeForCount();
			// The server's count start time is preferred; the local creation time is the fallback,
			// and with neither the elapsed time is 0.
			if (start <= 0) {
				start = state.getCurrentTmCreatedSystime();
			}
			// Example: start 65 500 ms before now gives 65 seconds, which CommonUtil formats. A
			// start in the future after clock changes is clamped to 0.
			long seconds = start > 0 ? (System.currentTimeMillis() - start) / 1000 : 0;
			if (seconds < 0) {
				seconds = 0;
			}
			tv_state.setText(subject + TmConfig.Str_ConferenceState_runing + " " + CommonUtil.formatCallingTimeStr(seconds));
		} else if (state.getConferenceState() == TmConfig.ConferenceState_creating) {
			tv_state.setText(subject + TmConfig.Str_ConferenceState_calling);
		} else {
			tv_state.setText(subject + TmConfig.Str_ConferenceState_creating);
		}
	}

	/**
	 * 点成员：发起前为添加或移除，发起后为成员控制
	 */
	private void onMemberClick(int position) {
		// Guards against stale positions after the adapter data has shrunk.
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		Object item = adapter.getItem(position);
		if (!TmCurrentState.getInstance().isTmRunning()) {
			if (!(item instanceof TmMemberBean)) {
				return;
			}
			final TmMemberBean bean = (TmMemberBean) item;
			// In the start list, an entry with an empty phone number is the add cell.
			if (TextUtil.isEmpty(bean.getPhoneNum())) {
				// “添加”：在选择联系人页面选择发起列表（不含自己）
				TmCache.initChooseTmPersonData();
				TmActivityUtil.toSelectTmMemberActivityForResult(this, false);
			} else if (position > 0) {
				DialogUtil.showCancelOrOkDialog(this, "确定将【" + bean.getName() + "】移出参会人员?",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TmCache.removeOneContactBeanForStartTm(bean);
								refreshUI();
							}
						});
			}
		} else {
			if (!(item instanceof TmMemberStatusInfo)) {
				return;
			}
			TmMemberStatusInfo info = (TmMemberStatusInfo) item;
			if (info.local_isForAddNewMember) {
				// Member count is checked against MAX_TM_NUMBERS before the picker opens; the
				// picker then comes back through onInviteNew.
				if (TmCurrentState.getInstance().getCurrentMemberStatusInfos().size() >= TmConfig.MAX_TM_NUMBERS) {
					ToastUtils.display(this, "会议人数已达上限");
					return;
				}
				TmActivityUtil.toSelectTmMemberActivityForResult(this, true);
			} else if (!info.isChair()) {
				showMemberMenu(info);
			}
		}
	}

	/**
	 * 成员控制菜单，按成员状态给出可用的操作
	 */
	private void showMemberMenu(final TmMemberStatusInfo info) {
		// labels and types are parallel lists, so index `which` from the dialog picks both the
		// text and the operation type.
		final List<String> labels = new ArrayList<String>();
		final List<String> types = new ArrayList<String>();
		if (info.isInConference()) {
			labels.add(info.isMute() ? "取消静音" : "静音");
			types.add(info.isMute() ? MemberControlControl.OPTYPE_cancelMute : MemberControlControl.OPTYPE_mute);
			// A member who can listen is offered the setSilence operation, and one who cannot is
			// offered its cancel.
			labels.add(info.isCanListen() ? "静听" : "取消静听");
			types.add(info.isCanListen() ? MemberControlControl.OPTYPE_setSilence : MemberControlControl.OPTYPE_cancelSetSilence);
			labels.add("移出会议");
			types.add(MemberControlControl.OPTYPE_hangup);
		} else if (info.isCalling()) {
			labels.add("挂断");
			types.add(MemberControlControl.OPTYPE_hangup);
		} else {
			labels.add("重新呼叫");
			types.add(MemberControlControl.OPTYPE_invite);
			labels.add("外呼");
			types.add(MemberControlControl.OPTYPE_openMemberRing);
		}
		final String name = getMemberDisplayName(info);
		new AlertDialog.Builder(this).setTitle(name)
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						memberControl(types.get(which), labels.get(which), info);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private static String getMemberDisplayName(TmMemberStatusInfo info) {
		// Falls back to the phone number when the member has no name.
		return TextUtil.isEmpty(info.getMemberName()) ? info.getMemberPhone() : info.getMemberName();
	}

	private void memberControl(String type, String label, TmMemberStatusInfo info) {
		// Without a control key from login, no control request can be made, so the tap is ignored.
		String key = TmCurrentState.getInstance().getCurrentTmKey();
		if (TextUtil.isEmpty(key)) {
			return;
		}
		Ajax ajax = new MemberControlControl(this).memeberControl(type, "" + info.getMemberId(), key,
				new MemberControlParse(), this, this);
		// 回调在主线程，send 之后设置仍来得及
		ajax.setTag(label + "【" + getMemberDisplayName(info) + "】");
	}

	private void operatorTm(String type) {
		String key = TmCurrentState.getInstance().getCurrentTmKey();
		if (TextUtil.isEmpty(key)) {
			return;
		}
		// No tag is set; onSuccess identifies the operation by the response id alone.
		new TmOperatorControl(this).operatorTm(type, key, new TmOperatorParse(), this, this);
	}

	/**
	 * 发起会议
	 */
	private void startConference() {
		List<TmMemberBean> list = TmCache.getLst_beanForStartTm();
		// The first entry is the current user, so fewer than two means nobody else has been added.
		if (list.size() < 2) {
			ToastUtils.display(this, "请先添加参会人员");
			return;
		}
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, "请检查网络连接");
			return;
		}
		// An empty subject becomes the user's nickname, or the word for "me", followed by the
		// default conference title.
		String subject = et_subject.getText().toString().trim();
		if (subject.length() == 0) {
			UserInfoBean me = GlobalVarData.getInstance().getCurrentUser();
			String myName = (me != null && !TextUtil.isEmpty(me.getNickName())) ? me.getNickName() : "我";
			subject = myName + "发起的电话会议";
		}
		Date now = new Date();
		// Date and time are both taken from one Date so they describe the same instant.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now);
		String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now);
		// The host number falls back to TmConfig.getCurrentSimba() when no attend number is set.
		String hostNum = TmCurrentState.getInstance().getCurrentTmAttendNumber();
		if (TextUtil.isEmpty(hostNum)) {
			hostNum = TmConfig.getCurrentSimba();
		}
		CreateConferenceParams params = TmCache.getParams(CreateConferenceParams.TYPE_immediately, hostNum,
				subject, date, time);
		// The progress layer is closed in onSuccess or onError for FLAG_AJAX_TmCreateConference.
		getHelper().showProgressLayer(null, "正在发起会议...", 0);
		new CreateConferenceControl(this).postData(params, TmConfig.FLAG_AJAX_TmCreateConference,
				new CreateConferenceParse(), this, this);
	}

	/**
	 * 会议已发起：记下会议、最近参会人，然后登录会议控制
	 */
	private void onCreateConferenceSuccess(CreateResultModel model) {
		TmConferenceInfo info = model.getConferenceInfo();
		TmCurrentState state = TmCurrentState.getInstance();
		state.setCurrentConferenceInfo(info);
		state.setCurrentTmIdForControl(info.getConferenceId());
		// Setting the created time makes refreshUI show the "creating" text until control login
		// finishes.
		state.setCurrentTmCreatedSystime(System.currentTimeMillis(), "createConference");

		// 参会人写入最近联系人（不含自己）
		List<TmMemberBean> list = TmCache.getLst_beanForStartTm();
		long now = System.currentTimeMillis();
		// The loop starts at 1 to skip the current user; a failed insert is logged and the rest
		// are still saved.
		for (int i = 1; i < list.size(); i++) {
			TmMemberBean bean = list.get(i);
			TmContactRecordBean record = new TmContactRecordBean();
			record.name = bean.getName();
			record.phoneNumber = bean.getPhoneNum();
			record.sysTime = now;
			try {
				DaoFactory.getInstance().getmTmContactRecordDao().insert(record);
			} catch (Exception e) {
				SimbaLog.e(TAG, "save tm contact record error: " + e);
			}
		}
		ToastUtils.display(this, "发起会议成功，系统正在呼叫参会人员");
		// The next step runs only after the create succeeded, since the login needs the returned
		// conference id and password.
		controlLogin(info);
	}

	private void controlLogin(TmConferenceInfo info) {
		RequestDataTmControlKey requestData;
		try {
			// Integer.valueOf rejects a null or non-numeric id, and that rejection becomes a login
			// failure without any request being sent.
			requestData = new RequestDataTmControlKey(Integer.valueOf(info.getConferenceId()),
					GlobalVarData.getInstance().getCurrentSimbaId(), info.getConferencePwd());
		} catch (Exception e) {
			// 会议号或密码不是数字
			SimbaLog.e(TAG, "controlLogin bad conference " + info + " " + e);
			onControlLoginFail("会议号或密码错误");
			return;
		}
		getHelper().showProgressLayer(null, "正在进入会议控制...", 0);
		new TmControlKeyControl(this).getData(requestData, new TmControlKeyParse(), this, this,
				TmConfig.FLAG_AJAX_TmControlLogin);
	}

	private void onControlLoginFail(String msg) {
		// Clearing the state returns the screen to the start-list mode, although the conference
		// itself was already created on the server.
		TmCurrentState.getInstance().clearCurrentTm();
		ToastUtils.display(this, "会议已发起，但无法进入会议控制" + (TextUtil.isEmpty(msg) ? "" : "：" + msg));
		refreshUI();
	}

	/**
	 * 退出会议控制：不再显示这个会议，会议本身仍在进行
	 */
	private void onExitControlClick() {
		DialogUtil.showCancelOrOkDialog(this, "退出后不再显示会议状态，已在会议中的成员不受影响。确定退出会议控制?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The thread is stopped before the state is cleared; it would also stop on
						// its own once the key became empty.
						stopStatusThread();
						TmCurrentState.getInstance().clearCurrentTm();
						onTmInfoChange();
						refreshUI();
					}
				});
	}

	/**
	 * 短信通知：把会议接入号、会议室号码和密码发给参会人员
	 */
	private void sendSmsNotice() {
		TmCurrentState state = TmCurrentState.getInstance();
		TmConferenceInfo info = state.getCurrentConferenceInfo();
		if (info == null) {
			return;
		}
		ConferenceStateModel model = new ConferenceStateModel(state.getConferenceState(),
				EnterConferenceResp.createByConferenceInfo(info));
		StringBuilder to = new StringBuilder();
		// Recipients are joined with ';', skipping the chair and empty numbers; for two members
		// the URI is "smsto:a;b". With no recipients the composer still opens with an empty
		// address.
		for (TmMemberStatusInfo m : state.getCurrentMemberStatusInfos()) {
			if (m.isChair() || TextUtil.isEmpty(m.getMemberPhone())) {
				continue;
			}
			if (to.length() > 0) {
				to.append(";");
			}
			to.append(m.getMemberPhone());
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
			intent.putExtra("sms_body", TmDataTool.getSmsStr(model));
			startActivity(intent);
		} catch (Exception e) {
			ToastUtils.display(this, "无法打开短信");
		}
	}

	/**
	 * 开始查询会议和成员状态，已在查询时不重复开始
	 */
	private void startStatusThread() {
		// A live thread that has not been told to stop is reused, so repeated calls never run two
		// pollers.
		if (statusThread != null && statusThread.isAlive() && !statusThread.isOver()) {
			return;
		}
		statusThread = new ThreadControl() {
			@Override
			public void run() {
				super.run();
				CmStatusControl control = new CmStatusControl();
				// Each pass reads the key again; once control is left or the conference ends, the
				// key is cleared and the loop exits.
				while (!isOver()) {
					String key = TmCurrentState.getInstance().getCurrentTmKey();
					if (TextUtil.isEmpty(key)) {
						break;
					}
					final CmStatusParse parser = new CmStatusParse();
					final ThreadControl self = this;
					control.getDataSynWithoutActProxy(new CmStatusRequestData(key), parser,
							new OnSuccessListener<CmStatusModel>() {
								@Override
								public void onSuccess(CmStatusModel v, Response response) {
									// isOver is checked again inside the callback so a result
									// landing after stopStatusThread is dropped.
									if (!self.isOver() && parser.isSuccess() && v != null) {
										onStatus(v.getData());
									}
								}
							}, null);
					// 分段等待，结束时尽快退出
					long end = System.currentTimeMillis() + TmConfig.TM_MemberStatus_refreshFrequency;
					// Sleeping in 100 ms slices lets setOver take effect within about 100 ms
					// instead of after a full refresh period.
					while (!isOver() && System.currentTimeMillis() < end) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// An interrupt is treated as a stop request.
							setOver(true);
						}
					}
				}
			}
		};
		statusThread.start();
	}

	/**
	 * Only sets the stop flag; the thread finishes on its own at its next check, and the field is
	 * nulled so the next start creates a new thread.
	 */
	private void stopStatusThread() {
		if (statusThread != null) {
			statusThread.setOver(true);
			statusThread = null;
		}
	}

	/**
	 * 状态查询线程里调用
	 */
	private void onStatus(CmStatusResponseData data) {
		// Runs on the polling thread, so all view work goes through handler messages.
		if (data == null) {
			return;
		}
		SimbaLog.d(TAG, data.toString());
		// updateStatus stores the new state and returns whether anything changed, so an unchanged
		// poll causes no redraw.
		boolean isChange = TmCurrentState.getInstance().updateStatus(data.conferenceState, data.recordStatus,
				data.getTmStartTimeForCount(), data.conferenceMember);
		// Conference end takes priority over a change redraw; the WHAT_conferenceOver case redraws
		// anyway.
		if (data.boolConferenceIsOver()) {
			handler.sendEmptyMessage(WHAT_conferenceOver);
		} else if (isChange) {
			handler.sendEmptyMessage(WHAT_refreshStatus);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument constructor
	 * binds it to the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isActDestroyed) {
				return;
			}
			switch (msg.what) {
			case WHAT_refreshStatus:
				refreshUI();
				break;
			case WHAT_conferenceOver:
				// The thread is stopped before the state is cleared, then the info list and grid
				// switch back to start-list mode.
				stopStatusThread();
				TmCurrentState.getInstance().clearCurrentTm();
				onTmInfoChange();
				ToastUtils.display(ConferenceMainActivity.this, "会议已结束");
				refreshUI();
				break;
			case WHAT_timer:
				refreshStateText();
				// The tick reschedules itself only in the foreground; onResume starts it again.
				if (isForeground) {
					sendEmptyMessageDelayed(WHAT_timer, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSuccess(Object v, Response response) {
		if (isActDestroyed) {
			return;
		}
		// A missing parser counts as failure with an empty error message.
		Parser<?> parser = response.getAjax().getParser();
		boolean ok = parser != null && parser.isSuccess();
		String errMsg = parser != null ? parser.getErrMsg() : "";
		int id = response.getId();
		switch (id) {
		case TmConfig.FLAG_AJAX_TmCreateConference:
			// Create and login both showed the progress layer, so both close it whatever the
			// result.
			getHelper().closeProgressLayer();
			if (ok && v instanceof CreateResultModel) {
				onCreateConferenceSuccess((CreateResultModel) v);
			} else {
				ToastUtils.display(this, "发起会议失败" + (TextUtil.isEmpty(errMsg) ? "" : "：" + errMsg));
			}
			break;
		case TmConfig.FLAG_AJAX_TmControlLogin:
			getHelper().closeProgressLayer();
			if (ok && v instanceof TmControlKeyModel) {
				// The stored control key is what memberControl, operatorTm, onInviteNew and the
				// polling loop require.
				TmCurrentState.getInstance().setCurrentTmKey(((TmControlKeyModel) v).getControlKey());
				refreshUI();
				startStatusThread();
			} else {
				onControlLoginFail(errMsg);
			}
			break;
		case TmConfig.FLAG_AJAX_inviteNew: {
			// The tag is the {name, phone} pair set in onInviteNew.
			String[] tag = (String[]) response.getTag();
			TmCurrentState.getInstance().addTmInfoChangeText(
					TmDataTool.getTmInfoChangeNoticeText(tag[0], tag[1], ok));
			break;
		}
		case TmConfig.FLAG_AJAX_membercontrol_invite:
		case TmConfig.FLAG_AJAX_membercontrol_hangup:
		case TmConfig.FLAG_AJAX_membercontrol_setSilence:
		case TmConfig.FLAG_AJAX_membercontrol_cancelSetSilence:
		case TmConfig.FLAG_AJAX_membercontrol_mute:
		case TmConfig.FLAG_AJAX_membercontrol_cancelMute:
		case TmConfig.FLAG_AJAX_membercontrol_openMemberRing: {
			Object tag = response.getTag();
			// A missing tag falls back to the generic "member operation" text.
			String what = tag == null ? "成员操作" : tag.toString();
			TmCurrentState.getInstance().addTmInfoChangeText(
					CommonUtil.getFormatTime(System.currentTimeMillis()) + what + (ok ? "成功" : "失败"));
			if (!ok) {
				ToastUtils.display(this, what + "失败" + (TextUtil.isEmpty(errMsg) ? "" : "：" + errMsg));
			}
			break;
		}
		case TmConfig.FLAG_AJAX_tmcontrol_muteAll:
		case TmConfig.FLAG_AJAX_tmcontrol_cancelMuteAll:
		case TmConfig.FLAG_AJAX_tmcontrol_startRecord:
		case TmConfig.FLAG_AJAX_tmcontrol_pauseRecord:
		case TmConfig.FLAG_AJAX_tmcontrol_openConferenceRing:
		case TmConfig.FLAG_AJAX_tmcontrol_cancelConferenceRing:
			// Local flags change only after the server confirms, so button labels stay in step
			// with the server.
			if (ok) {
				onTmOperatorSuccess(id);
			} else {
				ToastUtils.display(this, "操作失败" + (TextUtil.isEmpty(errMsg) ? "" : "：" + errMsg));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a confirmed operation to its local flag and notice type.
	 */
	private void onTmOperatorSuccess(int id) {
		TmCurrentState state = TmCurrentState.getInstance();
		int noticeType;
		switch (id) {
		case TmConfig.FLAG_AJAX_tmcontrol_muteAll:
			state.setMuteAll(true);
			noticeType = TmDataTool.TYPE_tmIsMuteTrue;
			break;
		case TmConfig.FLAG_AJAX_tmcontrol_cancelMuteAll:
			state.setMuteAll(false);
			noticeType = TmDataTool.TYPE_tmIsMuteFalse;
			break;
		case TmConfig.FLAG_AJAX_tmcontrol_startRecord:
			state.setRecording(true);
			noticeType = TmDataTool.TYPE_tmIsRecordingTrue;
			break;
		case TmConfig.FLAG_AJAX_tmcontrol_pauseRecord:
			state.setRecording(false);
			noticeType = TmDataTool.TYPE_tmIsRecordingFalse;
			break;
		case TmConfig.FLAG_AJAX_tmcontrol_openConferenceRing:
			state.setRingOpen(true);
			noticeType = TmDataTool.TYPE_tmIsOpenRingTrue;
			break;
		// The only id left for default is cancelConferenceRing, since onSuccess routes just these
		// six ids here.
		default:
			state.setRingOpen(false);
			noticeType = TmDataTool.TYPE_tmIsOpenRingFalse;
			break;
		}
		state.addTmInfoChangeText(TmDataTool.getTmInfoChangeNoticeText(noticeType));
		refreshUI();
	}

	@Override
	public void onError(Ajax ajax, Response response) {
		if (isActDestroyed) {
			return;
		}
		switch (response.getId()) {
		case TmConfig.FLAG_AJAX_TmCreateConference:
			getHelper().closeProgressLayer();
			ToastUtils.display(this, "发起会议失败，请检查网络");
			break;
		case TmConfig.FLAG_AJAX_TmControlLogin:
			getHelper().closeProgressLayer();
			// A login network failure clears the state like any other login failure.
			onControlLoginFail(Parser.MSG_NET_ERROR);
			break;
		case TmConfig.FLAG_AJAX_inviteNew: {
			String[] tag = (String[]) response.getTag();
			TmCurrentState.getInstance().addTmInfoChangeText(
					TmDataTool.getTmInfoChangeNoticeText(tag[0], tag[1], false));
			break;
		}
		default:
			// Member and conference operations fall here and only show the network error toast.
			ToastUtils.display(this, Parser.MSG_NET_ERROR);
			break;
		}
	}

	/**
	 * 选择联系人页面改变了发起列表
	 */
	@Override
	public void onchange() {
		refreshUI();
	}

	/**
	 * 邀请一个新成员加入进行中的会议
	 */
	@Override
	public void onInviteNew(String name, String phoneNumber) {
		String key = TmCurrentState.getInstance().getCurrentTmKey();
		if (TextUtil.isEmpty(key) || TextUtil.isEmpty(phoneNumber)) {
			return;
		}
		// The phone number stands in as the name when none is given; it becomes both the request
		// name and the first tag element.
		String n = TextUtil.isEmpty(name) ? phoneNumber : name;
		Ajax ajax = new InviteNewControl(this).inviteControl(phoneNumber, n, key, new InviteNewParse(), this, this);
		ajax.setTag(new String[] { n, phoneNumber });
	}

	/**
	 * 会议变化提示有更新（主线程）
	 */
	@Override
	public void onTmInfoChange() {
		if (isActDestroyed) {
			return;
		}
		// The list is rebuilt from scratch each time, so repeated calls never duplicate lines.
		list_info.clear();
		list_info.addAll(TmCurrentState.getInstance().getTmInfoChangeTexts());
		infoAdapter.notifyDataSetChanged();
		if (list_info.size() > 0) {
			// Scrolls to the newest line.
			lv_info.setSelection(list_info.size() - 1);
		}
	}
}
