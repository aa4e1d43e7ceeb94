/*
 * Lazily created singleton that routes IM events to a fixed set of observers. The private
 * constructor attaches nine observers to one AotImEventSubject and builds a Handler on the main
 * looper. An AotImEvent sent as a Message's obj to that handler is dispatched on the main thread,
 * while callBackEventDistribute dispatches on the caller's thread. Four observers are kept in
 * fields, which lets setLogin reach the system observer.
 */
package cn.calnotra.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.calnotra.AotImEvent;
import cn.calnotra.im.aotimevent.AotImEventSubject;
import cn.calnotra.im.aotimevent.observer.DepartSyncMsgAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.Device2DeviceMsgAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.FriendGroupAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.GroupAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.GroupSyncMsgAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.SysAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.UserAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.UserDefMsgAotImEventObserver;
import cn.calnotra.im.aotimevent.observer.UserSyncMsgAotimEventObserver;

/**
 * 
 * Description: IM收发通知观察者管理类
* <p>AotImEventControl</p>
 */
public class AotImEventControl {

	private static final String TAG = "AotImEventControl";
	private SysAotImEventObserver mSysAotImEventObserver;
	private UserAotImEventObserver mUserAotImEventObserver;
	private GroupAotImEventObserver mGroupAotImEventObserver;
	private FriendGroupAotImEventObserver mFriendGroupAotImEventObserver;
	private static AotImEventControl instance = null;
	public Handler handler = null;

	private AotImEventSubject mAotImEventSubject = new AotImEventSubject();

	private AotImEventControl() {
		if (mSysAotImEventObserver == null)
			mSysAotImEventObserver = new SysAotImEventObserver();
		if (mUserAotImEventObserver == null)
			mUserAotImEventObserver = new UserAotImEventObserver();
		if (mGroupAotImEventObserver == null)
			mGroupAotImEventObserver = new GroupAotImEventObserver();
		if (mFriendGroupAotImEventObserver == null)
			mFriendGroupAotImEventObserver = new FriendGroupAotImEventObserver();

		// 绑定观察者
		mAotImEventSubject.attach(mGroupAotImEventObserver);
		mAotImEventSubject.attach(mSysAotImEventObserver);
		mAotImEventSubject.attach(mUserAotImEventObserver);
		mAotImEventSubject.attach(mFriendGroupAotImEventObserver);
		// 添加用户自定义消息处理实例
		mAotImEventSubject.attach(new UserDefMsgAotImEventObserver());
		// 添加设备到设备的消息通知处理实例
		mAotImEventSubject.attach(new Device2DeviceMsgAotImEventObserver());
		// 添加用户之间的同步消息处理实例
		mAotImEventSubject.attach(new UserSyncMsgAotimEventObserver());
		// 添加群组同步消息处理实例
		mAotImEventSubject.attach(new GroupSyncMsgAotImEventObserver());
		// 添加部门同步消息处理实例
		mAotImEventSubject.attach(new DepartSyncMsgAotImEventObserver());

		// Bound to the main looper, so handleMessage runs on the UI thread whatever thread sent
		// the message; a message with null obj is dropped, and any other obj type fails the cast.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					AotImEvent event = (AotImEvent) msg.obj;
					eventDispatch(event);
				}
			}
		};

	}

	/**
	 * The first call constructs the instance, including its Handler; later calls return the same
	 * object.
	 */
	public static AotImEventControl getInstance() {
		if (instance == null)
			instance = new AotImEventControl();
		return instance;
	}

	/**
	 * @param userName
	 * @param password
	 */
	public void setLogin(String userName, String password) {
		// Credentials go only to the system observer.
		mSysAotImEventObserver.setLogin(userName, password);
	}

	/**
	 * Null events are ignored here, so both entry paths skip them.
	 */
	private void eventDispatch(AotImEvent event) {
		if (event != null) {
			mAotImEventSubject.notifyObservers(event);
		}
	}

	/**
	 * 将事件分发给所有观察者
	 */
	public void callBackEventDistribute(AotImEvent event) {
		// Runs the observers synchronously on the calling thread, unlike the handler path, which
		// always runs on the main thread.
		eventDispatch(event);
	}
}
