/*
 * Holds one process-wide record of the current teleconference: the host attend number, the create
 * result, the control id and key, the recording, mute and ring flags, and the member list written
 * by the status query. getInstance creates the single object lazily under the class lock.
 * updateStatus merges each query result into the member list under lock, and readers get copies of
 * it. Change texts go into a separately synchronized list, and each addition posts a listener
 * callback to the main looper. Running state comes only from a non-empty control key, so
 * clearCurrentTm ends it by blanking the key, and clearAll also drops the attend number and the
 * listener.
 */
package cn.calnotra.activity.teleconference;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前电话会议的状态（单例）：签到号码、会议记录、控制密钥、成员状态、会议中的变化提示。
 * 成员状态由状态查询线程写入，读写都在 lock 上同步；变化提示可在任意线程加入，在主线程通知界面。
 * 退出登录或退出程序时 clearAll。
 */
public class TmCurrentState {

	private static final String TAG = "TmCurrentState";

	/**
	 * Created on the first getInstance call and never reset, so clearAll empties the state rather
	 * than replacing the object.
	 */
	private static TmCurrentState instance = null;

	/** 成员状态的锁 */
	public final Object lock = new Object();

	/** 发起人的签到（入会）号码 */
	private String currentTmAttendNumber = "";

	/** 会议创建（发起成功）的时间，0 为未发起 */
	private long currentTmCreatedSystime = 0L;

	/** 当前会议的记录（发起会议返回） */
	private TmConferenceInfo currentConferenceInfo = null;

	/** 会议控制使用的会议号 */
	private String currentTmIdForControl = "";

	/** 会议控制密钥（控制登录返回），非空表示会议进行中 */
	private String currentTmKey = "";

	/** 会议状态：2 创建中，3 已创建，4-6 已结束 */
	private int conferenceState = 0;

	/** 是否正在录音 */
	private boolean isRecording = false;

	/** 是否全体静音 */
	private boolean isMuteAll = false;

	/** 全局彩铃是否开启 */
	private boolean isRingOpen = false;

	/** 会议计时的开始时间（主持人进入会议的时间） */
	private long tmStartTimeForCount = 0L;

	/** 成员状态，第一个一般为主持人 */
	private List<TmMemberStatusInfo> currentMemberStatusInfos = new ArrayList<TmMemberStatusInfo>();

	/** 会议中的变化提示 */
	private final List<String> tmInfoChangeTexts = new ArrayList<String>();

	/**
	 * Read only inside runnables posted to the main thread; if it is set to null before a queued
	 * runnable runs, that callback is skipped.
	 */
	private OnTmInfoChangeListener onTmInfoChangeListener = null;

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread adds a
	 * text.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private TmCurrentState() {
	}

	/**
	 * Synchronized so that two threads calling this first at the same moment still get the same
	 * object.
	 */
	public static synchronized TmCurrentState getInstance() {
		if (instance == null) {
			instance = new TmCurrentState();
		}
		return instance;
	}

	/**
	 * 会议进行中（已取得控制密钥）
	 */
	public boolean isTmRunning() {
		// The key is the only running signal here; conferenceState plays no part.
		return currentTmKey != null && currentTmKey.length() > 0;
	}

	public String getCurrentTmAttendNumber() {
		return currentTmAttendNumber;
	}

	public void setCurrentTmAttendNumber(String currentTmAttendNumber) {
		// null is stored as "" so getters never return null; the control id and key setters follow
		// the same rule.
		this.currentTmAttendNumber = currentTmAttendNumber == null ? "" : currentTmAttendNumber;
	}

	public long getCurrentTmCreatedSystime() {
		return currentTmCreatedSystime;
	}

	/**
	 * @param from 调用处，记入日志
	 */
	public void setCurrentTmCreatedSystime(long systime, String from) {
		SimbaLog.d(TAG, "setCurrentTmCreatedSystime " + systime + " from " + from);
		this.currentTmCreatedSystime = systime;
	}

	public TmConferenceInfo getCurrentConferenceInfo() {
		return currentConferenceInfo;
	}

	public void setCurrentConferenceInfo(TmConferenceInfo currentConferenceInfo) {
		this.currentConferenceInfo = currentConferenceInfo;
	}

	public String getCurrentTmIdForControl() {
		return currentTmIdForControl;
	}

	public void setCurrentTmIdForControl(String currentTmIdForControl) {
		this.currentTmIdForControl = currentTmIdForControl == null ? "" : currentTmIdForControl;
	}

	public String getCurrentTmKey() {
		return currentTmKey;
	}

	public void setCurrentTmKey(String currentTmKey) {
		this.currentTmKey = currentTmKey == null ? "" : currentTmKey;
	}

	public int getConferenceState() {
		return conferenceState;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isMuteAll() {
		return isMuteAll;
	}

	public void setMuteAll(boolean isMuteAll) {
		this.isMuteAll = isMuteAll;
	}

	public boolean isRingOpen() {
		return isRingOpen;
	}

	public void setRingOpen(boolean isRingOpen) {
		this.isRingOpen = isRingOpen;
	}

	public long getTmStartTimeForCount() {
		return tmStartTimeForCount;
	}

	/**
	 * 成员状态的副本
	 */
	public List<TmMemberStatusInfo> getCurrentMemberStatusInfos() {
		synchronized (lock) {
			// Copied under lock so callers can iterate while updateStatus swaps the list; only the
			// list is new, the member objects are the same ones.
			return new ArrayList<TmMemberStatusInfo>(currentMemberStatusInfos);
		}
	}

	/**
	 * 写入一次状态查询的结果，返回成员或会议状态是否有变化。
	 * 已有的成员（按 memberId）复制新值，保留本地字段；新成员加入，不再返回的成员去掉。
	 */
	public boolean updateStatus(int conferenceState, int recordStatus, long startTimeForCount,
			List<TmMemberStatusInfo> members) {
		// Example: stored ids 1, 2, 3 and a query returning 1 and 4. Member 1 keeps its old object
		// with new data copied in, 4 is added as given and marks a change, and 2 and 3 are
		// dropped.
		boolean isChange = false;
		synchronized (lock) {
			if (this.conferenceState != conferenceState) {
				this.conferenceState = conferenceState;
				isChange = true;
			}
			// Only recordStatus 1 counts as recording; any other value, such as 0, clears the
			// flag.
			boolean recording = recordStatus == 1;
			if (this.isRecording != recording) {
				this.isRecording = recording;
				isChange = true;
			}
			// Overwritten on every query but never counts as a change by itself.
			this.tmStartTimeForCount = startTimeForCount;

			List<TmMemberStatusInfo> newList = new ArrayList<TmMemberStatusInfo>();
			if (members != null) {
				for (TmMemberStatusInfo info : members) {
					if (info == null) {
						continue;
					}
					// Looks up the list from before this call, so a memberId repeated in one
					// result maps both entries to the same old object, which is then added twice.
					TmMemberStatusInfo old = findMember(info.getMemberId());
					if (old != null) {
						if (info.copyDataToAnotherBean(old)) {
							isChange = true;
						}
						// Reusing the old object keeps any fields that copyDataToAnotherBean does
						// not overwrite.
						newList.add(old);
					} else {
						newList.add(info);
						isChange = true;
					}
				}
			}
			// Catches removals: even when no member's data changed, a shorter result still reports
			// a change.
			if (newList.size() != currentMemberStatusInfos.size()) {
				isChange = true;
			}
			// The reference is replaced rather than edited in place, so copies already handed out
			// do not change.
			currentMemberStatusInfos = newList;
		}
		return isChange;
	}

	/**
	 * Linear scan over the current list; the caller must hold lock, as updateStatus does.
	 */
	private TmMemberStatusInfo findMember(int memberId) {
		for (TmMemberStatusInfo info : currentMemberStatusInfos) {
			if (info.getMemberId() == memberId) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 加入一条会议变化提示（任意线程），在主线程通知界面
	 */
	public void addTmInfoChangeText(String text) {
		// Null or empty text is neither stored nor notified.
		if (text == null || text.length() == 0) {
			return;
		}
		synchronized (tmInfoChangeTexts) {
			tmInfoChangeTexts.add(text);
		}
		// One post per added text, so several quick additions give several callbacks, and each can
		// read the full list.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read once into a local so that clearing the listener between the check and the
				// call cannot cause a null call.
				OnTmInfoChangeListener l = onTmInfoChangeListener;
				if (l != null) {
					l.onTmInfoChange();
				}
			}
		});
	}

	/**
	 * 会议变化提示的副本，按加入的先后
	 */
	public List<String> getTmInfoChangeTexts() {
		synchronized (tmInfoChangeTexts) {
			return new ArrayList<String>(tmInfoChangeTexts);
		}
	}

	public void setOnTmInfoChangeListener(OnTmInfoChangeListener listener) {
		this.onTmInfoChangeListener = listener;
	}

	/**
	 * 清除当前会议（会议结束或退出控制），保留签到号码
	 */
	public void clearCurrentTm() {
		// Reset under lock so it cannot interleave with an updateStatus already in progress.
		synchronized (lock) {
			currentMemberStatusInfos = new ArrayList<TmMemberStatusInfo>();
			conferenceState = 0;
			tmStartTimeForCount = 0L;
		}
		synchronized (tmInfoChangeTexts) {
			tmInfoChangeTexts.clear();
		}
		currentTmCreatedSystime = 0L;
		currentConferenceInfo = null;
		currentTmIdForControl = "";
		// Blanking the key is what makes isTmRunning return false.
		currentTmKey = "";
		isRecording = false;
		isMuteAll = false;
		isRingOpen = false;
	}

	/**
	 * 清除全部状态（退出登录、退出程序）
	 */
	public void clearAll() {
		// The current conference is cleared first; after the listener is dropped, posts still
		// queued find no listener and do nothing.
		clearCurrentTm();
		currentTmAttendNumber = "";
		onTmInfoChangeListener = null;
	}

	/**
	 * 会议变化提示的监听
	 */
	public static interface OnTmInfoChangeListener {
		void onTmInfoChange();
	}
}
