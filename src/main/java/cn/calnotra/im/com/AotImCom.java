/*
 * Wraps a single, lazily created native IM service object (AotImSvc) behind a singleton and turns
 * app-level actions into calls that pass along its imSvc handle. Login runs in stages driven by
 * the state in ImLoginStatusManager. login() first fetches the server config on the application
 * thread pool, and later calls move on by user name or by session status. Friend, group,
 * discussion and department subscriptions are batched into native lists, skipping ids that
 * ImGroupRegisterManager already reports as registered. Outgoing chat and custom messages share
 * one pattern: build a native message, attach an ISP handle carrying flags and a business code,
 * send it over the single, tribe, enterprise or device-to-device channel, then release the
 * builder.
 */
package cn.calnotra.im.com;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImSvc;
import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.application.LoginAdressConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.AotImEventControl;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.presenter.DepartRelationPresenter;
import cn.calnotra.util.Base64;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Most public methods return quietly, doing nothing or returning an empty value, when mAotImSvc is
 * null. Many also require ImLoginStatusManager to report a successful config init, or the client
 * to be online. Callers therefore cannot tell a skipped request from a sent one unless the method
 * returns a boolean.
 */
public class AotImCom {

	private static final String TAG = "AotImCom";

	/**
	 * The native service wrapper that every request goes through. It is replaced by initAotImSvc
	 * and may stay null if creation fails.
	 */
	private AotImSvc mAotImSvc;

	/**
	 * The lazily built singleton that getInstance hands out.
	 */
	private static AotImCom instance;

	/**
	 * Set while a background config fetch started by login is pending. It keeps repeated login
	 * calls from queuing a second fetch. It is read and set inside synchronized(this) and cleared
	 * in the task's finally block.
	 */
	AtomicBoolean isRunning = new AtomicBoolean(false);

	/**
	 * The constructor builds the native service right away, so the first getInstance call pays the
	 * cost of creating it.
	 */
	private AotImCom() {
		initAotImSvc();
	}

	/**
	 * Creates the instance on first use. The second null check, made under the class lock, stops
	 * two threads that both saw null from each constructing one.
	 */
	public static AotImCom getInstance() {
		if (instance == null) {
			synchronized (AotImCom.class) {
				if (instance == null) {
					instance = new AotImCom();
				}
			}
		}
		return instance;
	}

	public AotImSvc getAotImSvc() {
		return this.mAotImSvc;
	}

	/**
	 * Rebuilds the native service from the current IM login address. Any existing one is destroyed
	 * first.
	 */
	public void initAotImSvc() {
		try {
			// The address is read on every call, so calling this again after the login address
			// changes points the service at the new server.
			String imLoginAddr = LoginAdressConstant.getImLoginAddr();
			// The old native handle is released before the replacement is created. Only the native
			// side is released here; the field keeps its old reference until createAotImsvc
			// returns.
			if (this.mAotImSvc != null)
				destroyImSvc();
			// If this throws, the Error or Exception is printed and swallowed, and mAotImSvc keeps
			// whatever value it had before this line.
			this.mAotImSvc = AotImSvc.createAotImsvc(imLoginAddr);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty key gives "" without consulting the service. When the service is missing,
	 * the result is also "" and not def; def is only passed through to the native lookup.
	 */
	public String IMDReadServerConfigString(String key, String def) {
		if (TextUtil.isNull(key)) {
			return "";
		}
		String value = "";
		if (this.mAotImSvc != null) {
			value = this.mAotImSvc.IMDReadServerConfigString(
					this.mAotImSvc.imSvc, key, def);
		}
		return value;
	}

	/**
	 * Always returns true, so the return value says nothing about whether login progressed. The
	 * password is only handed to AotImEventControl here, and no request in this method sends it.
	 */
	public boolean login(final String userName, String passWord) {
		// Credentials are recorded before any state check, so they are stored even on calls that
		// go on to do nothing.
		AotImEventControl.getInstance().setLogin(userName, passWord);
		// The lock on this serialises the status checks below with the isRunning test, so two
		// concurrent logins cannot both start a config fetch.
		synchronized (this) {
			// When the init-config status is already 1, the whole body is skipped. Once a
			// background fetch has set it to 1, later calls only record the credentials.
			if (ImLoginStatusManager.getInstance().getInitConfigStatus().intValue() != 1) {
				// Until the config has loaded successfully, login only schedules a config fetch.
				// The actual login steps are left to later calls.
				if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee()) {
					// fetch the server config in the background before logging in
					if (!this.isRunning.get()) {
						// Set before the task is submitted, so a login arriving while the task is
						// still queued sees true and skips.
						this.isRunning.set(true);
						// The config request runs on the shared application pool, so this method
						// returns without waiting for it.
						SimbaApplication.simbaThreadpool.execute(new Runnable() {
							public void run() {
								try {
									// The status is cleared first, so while the fetch is in flight
									// it reads as not yet done.
									ImLoginStatusManager.getInstance().clearInitConfigStatus();
									// Recreates the service if an earlier initAotImSvc left it
									// null, so getConfig below has a target.
									if (AotImCom.this.mAotImSvc == null)
										AotImCom.this.initAotImSvc();
									SimbaLog.v(AotImCom.TAG, "send getconfig before login");
									AotImCom.this.getConfig();
									// Status 1 is only set after getConfig returns. Any exception
									// skips it, because the empty catch swallows the exception,
									// and the status stays cleared.
									ImLoginStatusManager.getInstance().setInitConfigStatus(1);
								} catch (Exception e) {
								} finally {
									// Always runs, including after a failure, so the next login
									// call may try the fetch again.
									AotImCom.this.isRunning.set(false);
								}

							}
						});
					}
				} else {
					// With login status 15 and the service reporting offline, a session login with
					// status 0 is sent, but only while ImLoginStatusManager still reports a login
					// in progress.
					if (ImLoginStatusManager.getInstance().getLoginStatus() == 15 ){
						if (!isOnLine()) {
						    if (ImLoginStatusManager.getInstance().isLoginIng()) {
						        loginStatus(0);
						    }
						}
					} else {
						// Login status 4 is the only value acted on here. Any other status leaves
						// the login untouched.
						switch (ImLoginStatusManager.getInstance().getLoginStatus()) {
						case 4:
							// The status moves to 5 before the request is sent, so a login call
							// that re-enters during the request does not send a second name
							// lookup.
							ImLoginStatusManager.getInstance().setLoginStatus(5);
							loginByUserName(userName);
							break;
						default:
							break;
						}
					}
				}
			}

			return true;
		}

	}

	/**
	 * Sends the config request with 0L as its second argument. A missing service makes this a
	 * no-op.
	 */
	public void getConfig() {
		if (mAotImSvc != null) {
			SimbaLog.v(TAG, "send getConfig cmd");
		    mAotImSvc.LgsGetConfig(this.mAotImSvc.imSvc, 0L);
		}
	}

	/**
	 * Releases the native handle only when one exists, meaning imSvc is non-zero. Unlike destroy,
	 * this does not require config init to have succeeded.
	 */
	public void destroyImSvc() {
		if ((this.mAotImSvc != null) && (this.mAotImSvc.imSvc != 0L))
			this.mAotImSvc.DestroyImSvc(this.mAotImSvc.imSvc);
	}

	private void createImSvc() {
		if (this.mAotImSvc != null)
			this.mAotImSvc.createImSvc();
	}

	/**
	 * Sends the lookup that maps a user name to its account number. It is skipped when config init
	 * has not succeeded, the name is empty, or there is no service.
	 */
	public void loginByUserName(String userNmae) {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (!TextUtil.isNull(userNmae)) && (mAotImSvc != null)) {
		    SimbaLog.v(TAG, "send get simba number cmd");
			this.mAotImSvc.LgsGetNbr(this.mAotImSvc.imSvc, userNmae);
		}
	}

	/**
	 * Sends the password authentication request under the same three conditions as
	 * loginByUserName: config ready, non-empty password, service present.
	 */
	public void loginByPassWord(String passWord) {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (!TextUtil.isNull(passWord)) && (mAotImSvc != null)) {
		    SimbaLog.v(TAG, "send auth password cmd");
			this.mAotImSvc.LgsAuth(this.mAotImSvc.imSvc, passWord);
		}
	}

	/**
	 * Returns whatever the native user-data request reports. It returns false without sending when
	 * config init has not succeeded or the service is missing.
	 */
	public boolean getUserData() {
		boolean result = false;
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (mAotImSvc != null)) {
		    SimbaLog.v(TAG, "send get user data cmd");
			result = this.mAotImSvc.LgsGetUserData(this.mAotImSvc.imSvc);
		}
		return result;
	}

	/**
	 * Passes status straight to the native session login. login uses 0 on its retry path.
	 */
	public void loginStatus(int status) {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee()
				&& mAotImSvc != null)) {
			this.mAotImSvc.ImsLogin(this.mAotImSvc.imSvc, status);
		}
	}

	public void logout() {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (mAotImSvc != null)) {
		    SimbaLog.v(TAG, "send logout cmd");
			this.mAotImSvc.ImsLogout(this.mAotImSvc.imSvc);
		}
	}

	/**
	 * Returns false both when the service reports offline and when no check could be made, because
	 * config is not ready or there is no service. Many send methods below rely on this as their
	 * online gate.
	 */
	public boolean isOnLine() {
		boolean result = false;
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (mAotImSvc != null)) {
			result = this.mAotImSvc.ImsIsOnline(this.mAotImSvc.imSvc);
		}
		return result;
	}

	/**
	 * True means only that the buddy-list request was issued. The list itself arrives later
	 * through the native layer.
	 */
	public boolean getFriendList() {
		boolean result = false;
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (mAotImSvc != null)) {
		    SimbaLog.v(TAG, "send get friendlist cmd");
			 this.mAotImSvc.LgsGetBuddyList(this.mAotImSvc.imSvc);
			 result = true;
		}
		return result;
	}

	/**
	 * Returns the raw body of the event's packet, or "" if the service or event is null.
	 */
	public String getImPktRowBodyCopy(AotImEvent evt) {
		String data = "";
		if ((this.mAotImSvc != null) && (evt != null))
			data = this.mAotImSvc.GetImPktRowBodyCopy(this.mAotImSvc.imSvc,
					evt.ImPktImpl);
		return data;
	}

	/**
	 * Calls the same native copier as getImPktRowBodyCopy, but passes the event's EventImpl handle
	 * instead of ImPktImpl.
	 */
	public String getImEventRowBodyCopy(AotImEvent evt) {
		String data = "";
		if ((this.mAotImSvc != null) && (evt != null))
			data = this.mAotImSvc.GetImPktRowBodyCopy(this.mAotImSvc.imSvc,
					evt.EventImpl);
		return data;
	}

	/**
	 * Releases the native handle like destroyImSvc, but only after a successful config init.
	 */
	public void destroy() {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (mAotImSvc != null) && (this.mAotImSvc.imSvc != 0L)) {
		    SimbaLog.v(TAG, "send destroy cmd");
			 this.mAotImSvc.DestroyImSvc(this.mAotImSvc.imSvc);
		}
	}

	/**
	 * The group id is sent as a decimal string, for example 1024 becomes "1024". True means the
	 * request was issued; the member list arrives later.
	 */
	public boolean getGroupMember(int gid) {
		boolean result = false;
		if (ImLoginStatusManager.getInstance().IsInitConfigSuccee()) {
			if (mAotImSvc != null) {
				this.mAotImSvc.LgsGetTribeMemberList(this.mAotImSvc.imSvc, ""+gid);
				result = true;
			} else {
				SimbaLog.v(TAG, "create aotimsvc and end get group member cmd:gid="
						+ gid);
			}
		}
		return result;
	}

	/**
	 * Registers friends for push by collecting every friend's userid from all friend groups into
	 * one native vector and sending it in a single request.
	 */
	public void registFriendList() {
		if (mAotImSvc != null) {
			if (ImLoginStatusManager.getInstance().IsInitConfigSuccee()) {
				SimbaLog.v(TAG, "send registFriendList cmd");

				// Tracks whether anything was added, so an empty vector is never sent.
				boolean pushed = false;
				List<FriendGroupBean> list = FriendGroupData.getInstance()
						.getFriendGroups();
				if (list != null) {
					// The vector is created before the loop and destroyed after it on every path
					// that reaches here.
					long friendListId = this.mAotImSvc
							.CreateLongVector(this.mAotImSvc.imSvc);

					for (FriendGroupBean friendGroup : list) {
						if ((friendGroup != null)
								&& (friendGroup.friendRelations != null)) {
							for (FriendRelationBean friendRelation : friendGroup.friendRelations) {
								// Friends that ImGroupRegisterManager already marks as sent are
								// skipped. This method does not itself record the ids it pushes.
								if (!ImGroupRegisterManager.getInstance()
										.isSendFriendid(friendRelation.userid)) {
									this.mAotImSvc.LongVectorPushBack(
											friendListId, friendRelation.userid);
									if (!pushed)
										pushed = true;
								}
							}
						}
					}
					// With three friends who are all already registered, pushed stays false and no
					// request goes out, but the vector is still released.
					if (pushed)
						this.mAotImSvc.SendBuddyList(this.mAotImSvc.imSvc,
								friendListId);
					this.mAotImSvc.DestroyLongVector(friendListId);
				}
			}
		}
	}

	/**
	 * Subscribes to messages from the user's groups by batching each eligible group's gid and tdbs
	 * pair into one native list and sending it once.
	 */
	public void registGroupList() {
		if (mAotImSvc != null) {
			if (ImLoginStatusManager.getInstance().IsInitConfigSuccee()) {
				SimbaLog.v(TAG, "send registGroupList cmd");
				List<GroupBean> list = GroupData.getInstance().getGroups();
				if (list != null) {
					long groupListId = this.mAotImSvc
							.CreateImGroupPairList(this.mAotImSvc.imSvc);

					// Counts pushed groups. A count of zero means no subscribe request is sent.
					int index = 0;
					for (GroupBean group : list) {
						// A group is included only if it is not yet registered and its
						// receive-messages setting is on. Muted groups are logged in the same way
						// as already-registered ones.
						if ((!ImGroupRegisterManager.getInstance()
								.isSendRegistGroupId(group.gid))
								&& (group.isReceiveMsg()))
						{
							this.mAotImSvc.ImGroupPairListPushBack(groupListId,
									group.gid, group.tdbs);
							SimbaLog.v(TAG, String.format(
									"send registGroup groupid=%s", group.gid));
							index++;
						} else {
							SimbaLog.v(TAG, String.format(
									"send registGroup cmd groupid=%s is done regist ",
									group.gid));
						}
					}
					if (index != 0)
						this.mAotImSvc.SubscribeMsgTribe(this.mAotImSvc.imSvc,
								groupListId);
					// The pair list is released whether or not a subscription was sent.
					this.mAotImSvc.DestroyImGroupPairList(groupListId);
				}
			}
		}
	}

	/**
	 * Does the same batching as registGroupList, but over the discussion list from GroupData.
	 * Discussions are subscribed through the same tribe call.
	 */
	public void registDiscussionList() {
		if (mAotImSvc != null) {
			if (ImLoginStatusManager.getInstance().IsInitConfigSuccee()) {
				SimbaLog.v(TAG, "send registDiscussionList cmd");
				boolean pushed = false;
				List<GroupBean> list = GroupData.getInstance().getDiscussions();
				if (list != null) {
					long groupListId = this.mAotImSvc
							.CreateImGroupPairList(this.mAotImSvc.imSvc);
					for (GroupBean group : list) {
						if ((!ImGroupRegisterManager.getInstance()
								.isSendRegistGroupId(group.gid))
								&& group.isReceiveMsg()) {
							this.mAotImSvc.ImGroupPairListPushBack(groupListId,
									group.gid, group.tdbs);
							SimbaLog.v(TAG,
									String.format(
											"send registDiscussion groupid=%s,tdbs=%s",
											group.gid, group.tdbs));
							if (!pushed)
								pushed = true;
						} else {
							SimbaLog.v(TAG, String
									.format("send registDiscussion cmd groupid=%s is done regist ",
											group.gid));
						}
					}
					if (pushed)
						this.mAotImSvc.SubscribeMsgTribe(this.mAotImSvc.imSvc,
								groupListId);
					this.mAotImSvc.DestroyImGroupPairList(groupListId);
				}
			}
		}
	}

	/**
	 * Subscribes to enterprise messages for the company and for every department in the current
	 * user's department tree. This requires the service, a successful config init and an online
	 * session.
	 */
	public void registDepartGroupList() {
		if ((mAotImSvc != null) && ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()) {
			boolean pushed = false;
			CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
			// Nothing is sent unless a company row exists with a non-zero id.
			if ((company != null) && (company.id != 0)) {
				// The flag is set before initEnterpriseInfo is called, so the enterprise info is
				// sent at most once for as long as the flag stays true, even if that call returns
				// without sending.
				if (!ImGroupRegisterManager.getInstance().isInitEntInfo()) {
					ImGroupRegisterManager.getInstance().setInitEntInfo(true);
					AotImCom.getInstance().initEnterpriseInfo();
				}
		        SimbaLog.v(TAG, "send registDepartGroupList cmd");
				// The pair list is created only after the company check, so every path that
				// creates it also reaches the destroy below.
				long groupListId = mAotImSvc.CreateImGroupPairList(this.mAotImSvc.imSvc);
				// The company id itself goes into the same list as the departments, so one request
				// covers both.
				if (!ImGroupRegisterManager.getInstance().isSendRegistDepartId(company.id)) {
					mAotImSvc.ImGroupPairListPushBack(groupListId, company.id, company.getEntServerId());
					if (!pushed)
						pushed = true;
				}
				// The department tree for the current user id is recomputed on each call. A null
				// set means only the company entry can be sent.
				HashSet<Integer> set = DepartRelationPresenter.getDepartTree(GlobalVarData.getInstance().getCurrentUserId());
				if (set != null) {
					for (Integer departid : set) {
						if (!ImGroupRegisterManager.getInstance().isSendRegistDepartId(departid)) {
							SimbaLog.v(TAG, String.format("send registDepartGroupList cmd pushback departid=%s", new Object[]{departid}));
							// Every department is paired with the company's enterprise server id,
							// not a server id of its own.
							mAotImSvc.ImGroupPairListPushBack(groupListId, departid.intValue(), company.getEntServerId());
							if (!pushed)
								pushed = true;
						} else {
							SimbaLog.v(TAG, String.format("send registDepartGroupList cmd departid=%s is done regist ", new Object[]{departid}));
						}
					}
				}
				// SubscribeMsgEnt is used instead of SubscribeMsgTribe, and only when at least one
				// company or department id was new.
				if (pushed) {
					SimbaLog.v(TAG, String.format("send registDepartGroupList and read offline msg"));
					mAotImSvc.SubscribeMsgEnt(mAotImSvc.imSvc, groupListId);
				}
				mAotImSvc.DestroyImGroupPairList(groupListId);
			}
		}
	}

	/**
	 * Sends the company id and enterprise server id to the native layer. Unlike
	 * registDepartGroupList, a company with id 0 is still sent here.
	 */
	public void initEnterpriseInfo(){
		if (ImLoginStatusManager.getInstance().IsInitConfigSuccee()&&(mAotImSvc!=null)) {
			CompanyBean company =DaoFactory.getInstance().getCompanyDao().search();
			if (company!=null) {
				SimbaLog.v(TAG, String.format("send init enitinfo cmd enterid=%s , entserverid =%s", company.id,company.getEntServerId()));
				mAotImSvc.InitEntInfo(mAotImSvc.imSvc, company.id, company.getEntServerId());
			}

		}
	}

	/**
	 * Converts the native status list handle into a typed array. It returns null when the service
	 * is missing or the native call returns null.
	 */
	public AotImUserStatusInfo[] getUserStatusInfoList(long user_status_lst) {
		// A zero handle is only logged; the native call below still runs with it.
		if (user_status_lst == 0L)
		{
			SimbaLog.v(TAG, "user_status_lst is 0");
		}
		AotImUserStatusInfo[] status = null;
		if (this.mAotImSvc != null) {
			Object[] objects = this.mAotImSvc.GetAotImUserStatusInfoList(
					this.mAotImSvc.imSvc, user_status_lst);
			if (objects != null) {
				// The array has the native result's length, and each element is cast in place. An
				// element of another type would throw ClassCastException.
				status = new AotImUserStatusInfo[objects.length];
				int index = 0;
				for (Object o :objects) {  
					status[index] = (AotImUserStatusInfo) objects[index];
					index ++;
				}
			}
		}
		return status;
	}

	/**
	 * Subscribes a single group. The group must be in GroupCacheManager with a matching gid and
	 * must not already be registered.
	 */
	public void registGroupMsg(int gid) {
		if ((mAotImSvc != null)
				&& ImLoginStatusManager.getInstance().IsInitConfigSuccee()) {
			long groupListId = this.mAotImSvc
					.CreateImGroupPairList(this.mAotImSvc.imSvc);
			boolean pushed = false;

			// The cache entry's own gid is compared with the argument below, so a lookup that
			// returns a different group is treated as not found.
			GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
			if ((group != null) && (group.gid == gid)) {
				if (!ImGroupRegisterManager.getInstance().isSendRegistGroupId(
						gid)) {
					this.mAotImSvc.ImGroupPairListPushBack(groupListId, gid,
							group.tdbs);
					if (!pushed)
						pushed = true;
				}

				if (pushed)
					this.mAotImSvc.SubscribeMsgTribe(this.mAotImSvc.imSvc,
							groupListId);
				this.mAotImSvc.DestroyImGroupPairList(groupListId);
			}
		}
	}

	/**
	 * Cancels the message subscription for one cached group and drops it from the registered set.
	 */
	public void unReightGroup(int gid) {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (mAotImSvc != null)) {
			long groupListId = this.mAotImSvc
					.CreateImGroupPairList(this.mAotImSvc.imSvc);

			GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
			if ((group != null) && (group.gid == gid)) {
				this.mAotImSvc.ImGroupPairListPushBack(groupListId, gid,
						group.tdbs);
				this.mAotImSvc.UndoSubscribeMsgTribe(this.mAotImSvc.imSvc,
						groupListId);
				this.mAotImSvc.DestroyImGroupPairList(groupListId);

				// After removal, registGroupMsg or registGroupList will push this gid again on
				// their next call.
				ImGroupRegisterManager.getInstance().removeRegistGroupId(gid);
			}
		}
	}

	public void ReadBuddyOfflineMsg() {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (getInstance().isOnLine())
				&& (this.mAotImSvc != null)) {
		}
	}

	/**
	 * The sender and receiver numbers are sent as decimal strings. Nothing is sent unless both
	 * nicknames and msg are non-empty, the service reports online, and the service exists.
	 */
	public void sendAddBuddyResult(int ret, long sender_inner_id,
			int sender_nbr, String sender_nickname,
			int recver_want_add_to_group_id, long recver_inner_id,
			int recver_nbr, String recver_nickname, String msg) {
		if ((!TextUtil.isNull(sender_nickname))
				&& (!TextUtil.isNull(recver_nickname))
				&& (!TextUtil.isNull(msg)) && (getInstance().isOnLine())
				&& (this.mAotImSvc != null))
			this.mAotImSvc.SendAddBuddyResult(this.mAotImSvc.imSvc, ret,
					sender_inner_id, sender_nbr + "", sender_nickname,
					recver_want_add_to_group_id, recver_inner_id,
					recver_nbr + "", recver_nickname, msg);
	}

	/**
	 * Sends the buddy deletion to the server with simbaid as a string. It requires config success
	 * and an online session.
	 */
	public void sendDeleteFriend(int userid, int simbaid) {
		if ((ImLoginStatusManager.getInstance().IsInitConfigSuccee())
				&& (getInstance().isOnLine()) && (this.mAotImSvc != null))
			this.mAotImSvc.SendDelBuddy(this.mAotImSvc.imSvc, userid,
					simbaid + "");
	}

	/**
	 * Builds and sends one chat message. It needs a non-null message, a service and a current
	 * user, whose number and nickname become the sender header.
	 */
	public void sendChatMessage(SimbaChatMessage msg) {
		if ((msg != null) && (this.mAotImSvc != null)
				&& (GlobalVarData.getInstance().getCurrentUser() != null)) {
			// The builder handle collects the header and content until ChatMsgBuilderBuild turns
			// it into a sendable buffer.
			long msgBuildid = this.mAotImSvc
					.CreateChatMsgBuilder(this.mAotImSvc.imSvc);
			this.mAotImSvc.ChatMsgBuilderSetHeaderSenderNbr(msgBuildid, GlobalVarData.getInstance()
					.getCurrentUser().simbaid + "");
			this.mAotImSvc.ChatMsgBuilderSetHeaderSenderNickname(msgBuildid, GlobalVarData.getInstance()
					.getCurrentUser().getNickName());
			// mMsgType chooses how content is attached. Any type not listed adds no content and is
			// still sent with just the header.
			switch (msg.mMsgType) {
			case 1://文本消息
				// The text is split by analyMsg into items. Each item is added with its own type,
				// so mixed content in one message keeps its order.
				List<SimbaChatMessage.MsgItem> list = msg.analyMsg();
				if (list != null && list.size() > 0) {
					for (SimbaChatMessage.MsgItem next : list) {
						this.mAotImSvc.ChatMsgBuilderAddMsgItem(msgBuildid, next.itemData, next.itemType);
					}
				}
				break;
			case 2://图片消息
				// For example, content "abc.jpg" is sent as the item "imcc-http-abc.jpg" with item
				// type 2, the message type itself.
				this.mAotImSvc.ChatMsgBuilderAddMsgItem(msgBuildid,String.format("imcc-http-%s", msg.mContent), msg.mMsgType);
				break;
			case 3:// 音频消息
				// Audio and location messages carry their data as named command parameters rather
				// than as message items.
				this.mAotImSvc.ChatMsgBuilderSetCmd(msgBuildid, 40607);
				this.mAotImSvc.ChatMsgBuilderSetCmdParam(msgBuildid, "SoundFile", msg.mContent);
				break;
			case 4://位置消息
				this.mAotImSvc.ChatMsgBuilderSetCmd(msgBuildid, 40608);
				this.mAotImSvc.ChatMsgBuilderSetCmdParam(msgBuildid,"description", msg.mContent);
				// Coordinates are stored as integers scaled by one million. For example, 31230416
				// is sent as the string "31.230416".
				this.mAotImSvc.ChatMsgBuilderSetCmdParam(msgBuildid,"latitude", 1.0d*msg.mLatitude/1000000+"");
				this.mAotImSvc.ChatMsgBuilderSetCmdParam(msgBuildid,"longitude", 1.0d*msg.mLongitude/1000000+"");
				break;
			// Type 9 is marked as sent and reported to MessageSendStatusCache with code 0 for
			// msg.id. It returns before anything is built or sent.
			case 9:
				msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
				MessageSendStatusCache.getInstance().callback(msg.id, 0);
				return;
			}
			long msgid = this.mAotImSvc.ChatMsgBuilderBuild(msgBuildid);
			// The ISP handle carries per-send options: the flags below and msg.id as a string user
			// key tied to this send.
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetExhdFlagEx(isp, 2, 8, 32);
			this.mAotImSvc.ISPSetStrUserKey(isp, msg.id);
			// mContactType picks the channel. A type not listed sends nothing, but the builder and
			// buffer below are still released.
			switch (msg.mContactType) {
			case 1://个人聊天
				// A single chat is addressed by session id plus the recipient's number as a
				// string.
				this.mAotImSvc.SendSingleChatMsg(this.mAotImSvc.imSvc, msg.mSessionid, msg.mSimbaid + "", msgid, isp);
				break;
			case 2://班组聊天
			case 3:
				// Contact types 2 and 3 both go out through the tribe channel using the session
				// id.
				this.mAotImSvc.SendTribeChatMsg(this.mAotImSvc.imSvc, msg.mSessionid, msgid, isp);
				break;
			case 4://企业聊天
				// An enterprise chat also needs mCcUserid, which is passed as a separate argument.
				this.mAotImSvc.SendEntChatMsg(this.mAotImSvc.imSvc, msg.mSessionid, msg.mCcUserid, msgid, isp);
				break;
			case 7: //同设备聊天
				this.mAotImSvc.SendD2DChatMsg(this.mAotImSvc.imSvc,msgid, isp);
				break;
			}
			// Both the builder and the built buffer are released once the send call has been made.
			this.mAotImSvc.DestroyChatMsgBuilder(msgBuildid);
			this.mAotImSvc.DestroyBuffer(msgid);

		}
	}
	
	/**
	 * Sends the result of a join request. Every string argument must be non-empty and the service
	 * must report online, otherwise nothing is sent.
	 */
	public void SendJoinToTribeResult(int ret, int groupPicId, int groupid,
			String groupName, int groupServid, String adminSimbaId,
			String adminUserName, int adminUserid, String newMemberSimbaId,
			String newMemberUserName, int newMemberUserId, String msg) {
		if ((!TextUtil.isNull(groupName))
				&& (!TextUtil.isNull(adminSimbaId))
				&& (!TextUtil.isNull(adminUserName))
				&& (!TextUtil.isNull(newMemberSimbaId))
				&& (!TextUtil.isNull(newMemberUserName))
				&& (!TextUtil.isNull(msg))
				&& (getInstance().isOnLine())
				&& (this.mAotImSvc != null))
			this.mAotImSvc.SendJoinToTribeResult(this.mAotImSvc.imSvc, ret,
					groupPicId,
					groupid, groupName, groupServid, adminSimbaId,
					adminUserName, adminUserid, newMemberSimbaId,
					newMemberUserName, newMemberUserId, msg);
	}
	
	/**
	 * Returns the session token from the native layer, or "" when there is no service.
	 */
	public String getToken() {
		return this.mAotImSvc != null ? this.mAotImSvc.GetMyToken(this.mAotImSvc.imSvc) : "";
	}

	/**
	 * Broadcasts a member removal to tribe gid. The admin fields come from the current user in
	 * GlobalVarData, and the removed member's simbaid goes in member_user_id.
	 */
	public void sendDelGroupMemberBroadcast(int gid, String groupName, int simbaid){
    	if ((!TextUtil.isNull(groupName))&&(getInstance().isOnLine())&&(this.mAotImSvc!=null)&&(!TextUtil.isNull(groupName))) {
			long msgBuildid = this.mAotImSvc.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			// Every field is written under the same section name, with numeric values turned into
			// decimal strings, for example gid 7 becomes "7".
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "del_tribe_member", "tribe_id",gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "del_tribe_member", "tribe_name", groupName+"");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "del_tribe_member", "admin_id",GlobalVarData.getInstance().getCurrentSimbaId()+ "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "del_tribe_member", "admin_name", GlobalVarData.getInstance().getCurrentUserName()+"");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "del_tribe_member","member_user_id", simbaid+"");
		    // Build turns the parser contents into a buffer handle, which the send call below
		    // takes along with the ISP handle.
		    long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
            long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
            // The ISP's business code, 22040 here, is the only thing besides the section name that
            // sets this broadcast apart from the other tribe broadcasts below.
            this.mAotImSvc.ISPSetCustomBusiCode(isp, 22040L);
            this.mAotImSvc.SendTbmUserDefineMsg(this.mAotImSvc.imSvc, gid, buf, isp);
            this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
    }

    /**
     * Broadcasts that the current user left tribe gid. The member fields come from GlobalVarData,
     * so this only describes the local user.
     */
    public void sendQuitGroupBroadcast(int gid, String groupName) {
		if ((!TextUtil.isNull(groupName)) && (getInstance().isOnLine()) && (this.mAotImSvc != null) && (!TextUtil.isNull(groupName))) {
			long msgBuildid = this.mAotImSvc.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "exit_tribe", "tribe_id", gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "exit_tribe", "tribe_name", groupName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "exit_tribe", "member_user_id", GlobalVarData.getInstance().getCurrentUserId() + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "exit_tribe", "member_user_name", GlobalVarData.getInstance().getCurrentUserName() + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 22041L);
			this.mAotImSvc.SendTbmUserDefineMsg(this.mAotImSvc.imSvc, gid, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Broadcasts the dissolution of tribe gid, with the current user as admin, using business code
	 * 22042.
	 */
	public void sendDissolveGroupBroadcast(int gid, String groupName) {
		if ((!TextUtil.isNull(groupName)) && (getInstance().isOnLine()) && (this.mAotImSvc != null) && (!TextUtil.isNull(groupName))) {
			long msgBuildid = this.mAotImSvc.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "dissolve_tribe", "tribe_id", gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "dissolve_tribe", "tribe_name", groupName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "dissolve_tribe", "admin_id", GlobalVarData.getInstance().getCurrentSimbaId() + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid, "dissolve_tribe", "admin_name", GlobalVarData.getInstance().getCurrentUserName() + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 22042L);
			this.mAotImSvc.SendTbmUserDefineMsg(this.mAotImSvc.imSvc, gid, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Unlike the broadcasts above, this one has no name argument to check and is gated only on
	 * being online.
	 */
	public void sendChangeGroupMemberPowerBroadcast(int gid, int simbaid,
			int oldPower, int newPower) {
		if ((getInstance().isOnLine()) && (this.mAotImSvc != null)) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_change_member_power", "tribe_id", gid + "");
			// The admin field is taken from the simbaid argument, not from the current user.
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_change_member_power", "admin", simbaid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_change_member_power", "member_old_power", oldPower
							+ "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_change_member_power", "member_new_power", newPower
							+ "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 22044L);
			this.mAotImSvc
					.SendTbmUserDefineMsg(this.mAotImSvc.imSvc, gid, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	public void sendTransferGroupPower() {
	}

	/**
	 * Sends a group's name, synopsis and notice to its tribe. It requires a non-null group with a
	 * non-zero gid and an online session.
	 */
	public void sendUpdaeGroupBroadcast(GroupBean group, int simbaid) {
		if ((group != null) && (group.gid != 0) && (getInstance().isOnLine())
				&& (this.mAotImSvc != null)) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_update_notice", "tribe_id", group.gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_update_notice", "admin", simbaid + "");
			// Each field is concatenated with "", so a null name, synopsis or notice is written as
			// the text "null".
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_update_notice", "new_tribe_name",
					group.groupName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_update_notice", "new_tribe_synopsis",
					group.synopsis + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"tribe_update_notice", "new_notice", group.broadcast + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 22043L);
			this.mAotImSvc.SendTbmUserDefineMsg(this.mAotImSvc.imSvc,
					group.gid, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Sends the current user's profile fields directly to one user. It is sent only when the
	 * status cache has that user and marks them online.
	 */
	public void sendExChangeUserInfo(int userid, final int simbaid,
			int isReplay) {
		if (mAotImSvc != null) {
			AotImUserStatusInfo status = ImStatusCacheManager.getInstance()
					.getStatus(userid);
			// A user with no cached status is skipped, the same as one who is offline.
			if (status == null) {
				return;
			}
			if (status.isOnLine()) {
				final UserInfoBean currentUser = GlobalVarData.getInstance()
						.getCurrentUser();
				// A missing current user, or one with userid 0, sends nothing. This check comes
				// before any native builder is created.
				if ((currentUser == null) || (currentUser.userid == 0))
					return;
				long msgBuildid = this.mAotImSvc
						.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"eupd", "user_id", currentUser.simbaid + "");
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"eupd", "person_label", currentUser.sign + "");
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"eupd", "pic_url", currentUser.faceUrl + "");
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"eupd", "face_custom", currentUser.face + "");
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"eupd", "nick_name", currentUser.getNickName() + "");
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"eupd", "version", currentUser.ver + "");
				// With isReplay equal to 1, an is_reply field is added whose value is the current
				// user's ver. Any other value omits the field.
				if (isReplay == 1)
					this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
							"eupd", "is_reply", currentUser.ver + "");
				long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
				long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
				this.mAotImSvc.ISPSetCustomBusiCode(isp, 22057L);
				// Goes over the user-to-user channel, addressed by the target userid and their
				// simbaid as a string.
				this.mAotImSvc.SendT2TUserDefineMsg(this.mAotImSvc.imSvc,
						userid, simbaid + "", buf, isp);
				this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
			}
		}
	}

	/**
	 * Returns the native encoding of the password for user_id, or "" when there is no service.
	 */
	public String EncodePwd(String user_id, String pwd) {
		return mAotImSvc != null ? mAotImSvc.EncodePwd(mAotImSvc.imSvc,
				user_id, pwd) : "";
	}

	/**
	 * Passes src_len through with the array. It returns null when there is no service.
	 */
	public byte[] EncodeSip(byte[] src_data, int src_len) {
		return mAotImSvc != null ? mAotImSvc.EncodeSip(mAotImSvc.imSvc,
				src_data, src_len) : null;
	}

	public byte[] DecodeSip(byte[] src_data, int src_len) {
		return mAotImSvc != null ? mAotImSvc.DecodeSip(mAotImSvc.imSvc,
				src_data, src_len) : null;
	}

	public void FeatureGetSrvNotifyMsg(long userKey) {
		if (mAotImSvc != null)
			this.mAotImSvc.FeatureGetSrvNotifyMsg(this.mAotImSvc.imSvc,
					userKey);
	}

	/**
	 * Copies the group's fields into the full create-group notice, using tdbs as the server id and
	 * a fixed attribute of 0. A null group sends nothing.
	 */
	public void sendCreateGroupToDeviceMsg(GroupBean group) {
		if (group != null) {
			sendCreateGroupToDeviceToMsg(group.gid, group.groupName,
					group.type, group.tdbs, group.pic, group.describe,
					group.broadcast, group.auth_flag,0);
		}
	}

	/**
	 * Tells the user's other devices about a created group over the device-to-device channel,
	 * using business code 40411. It has no online or config checks, only a service check.
	 */
	public void sendCreateGroupToDeviceToMsg(int gid, String groupName,
			int groupType, int servderId, int groupPicId, String groupDetail,
			String groupbroadcast, int auth, int attribute) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_id", gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_name", groupName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_type", groupType + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "server_id", servderId + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_pic_id", groupPicId + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_detail", groupDetail + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_broadcast", groupbroadcast + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_auth", auth + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_tribe_ret", "tribe_attribute", attribute + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40411L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Notifies the user's other devices of a new discussion with its id, name, picture id and
	 * server id.
	 */
	public void sendCreateDiscussionToDeviceMsg(int gid, String discussionName,
			int serverid, int picid) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_temp_tribe_ret", "temp_tribe_id", gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_temp_tribe_ret", "temp_tribe_name", discussionName
							+ "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_temp_tribe_ret", "pic_id", picid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"create_temp_tribe_ret", "server_id", serverid + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40417L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Fills serverid from the group's tdbs and picid from its pic. A null group sends nothing.
	 */
	public void sendCreateDiscussionToDeviceMsg(GroupBean group) {
		if (group != null) {
			sendCreateDiscussionToDeviceMsg(group.gid, group.groupName,
					group.tdbs, group.pic);
		}
	}

	/**
	 * Notifies the user's other devices that the buddy with this simbaid was deleted.
	 */
	public void sendDeleteFriendToDeviceMsg(int simbaid) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"delete_buddy", "buddy_user_id", simbaid + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40408L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * simbaids is written as given into member_list, so the caller decides its format.
	 */
	public void sendAddDiscussionToDeviceMsg(int discussionid, String simbaids) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_temp_tribe_member", "temp_tribe_id", discussionid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_temp_tribe_member", "member_list", simbaids + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40410L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Notifies the user's other devices of an add-buddy outcome, including the target friend group
	 * id fgid.
	 */
	public void sendAddFriendResultToDeviceMsg(int userid, int simbaid,
			String userName, int fgid, int result) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_buddy_ret", "ret", result + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_buddy_ret", "buddy_inner_id", userid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_buddy_ret", "buddy_user_id", simbaid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_buddy_ret", "buddy_user_name", userName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_buddy_ret", "buddy_group_id", fgid + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40407L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Notifies the user's other devices of a join result. The argument named reuslt fills the ret
	 * field.
	 */
	public void sendJoinGroupToDeviceMsg(int groupid, String groupName,
			int groupType, int groupPicid, int serverid, int adminUserid,
			int adminSimbaid, String adminUserName, int newMemberUserid,
			int newMemberSimbaid, String newMemberUserName, int reuslt) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "ret", reuslt + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "tribe_id", groupid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "tribe_name", groupName + "");
			// tribe_type is always written as "0", whatever the caller's groupType is.
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "tribe_type", 0 + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "tribe_pic_id", groupPicid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "server_id", serverid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "admin_inner_id", adminUserid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "admin_user_id", adminSimbaid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "admin_user_name", adminUserName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "new_inner_id", newMemberUserid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "new_user_id", newMemberSimbaid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"join_tribe_ret", "new_user_name", newMemberUserName + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40409L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Notifies the user's other devices that group gid was deleted.
	 */
	public void sendDeleteGroupToDeviceMsg(int gid) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"delete_tribe", "tribe_id", gid + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40414L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Notifies the user's other devices that the user left discussion gid.
	 */
	public void sendQuitDiscussionToDeviceMsg(int gid) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"quit_temp_tribe", "temp_tribe_id", gid + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40415L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Despite its name, this goes only to the user's other devices, under the section
	 * add_buddy_group_ret.
	 */
	public void sendCreateFriendGroup(int gid, String groupName) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_buddy_group_ret", "group_id", gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"add_buddy_group_ret", "group_name", groupName + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40418L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Device-to-device notice that a friend group was removed, with both its id and name.
	 */
	public void sendDeleteFriendGroup(int gid, String groupName) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"delete_buddy_group", "group_id", gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"delete_buddy_group", "group_name", groupName + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40420L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Sends the old and new names so that a receiving device can match the group by id and show
	 * the change.
	 */
	public void sendModifyFriendGroupName(int gid, String oldGroupName,
			String newGroupName) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"change_buddy_group", "group_id", gid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"change_buddy_group", "old_group_name", oldGroupName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"change_buddy_group", "new_group_name", newGroupName + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40419L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Device-to-device notice that buddy simbaid moved between friend groups. The section name is
	 * written exactly as moe_buddy_to_group.
	 */
	public void sendMoveFriendGroup(int simbaid, int oldFgid,
			String oldGroupName, int newFgid, String newGroupName) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"moe_buddy_to_group", "buddy_id", simbaid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"moe_buddy_to_group", "old_group_id", oldFgid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"moe_buddy_to_group", "old_group_name", oldGroupName + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"moe_buddy_to_group", "new_group_id", newFgid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"moe_buddy_to_group", "new_group_name", newGroupName + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40421L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Offers a file to one user over the user-to-user channel.
	 */
	public void sendOfflineFile(int userid, int simbaid, int is_send,
			String file_name, String url, String down_url, long filesize) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			// is_send is always written as "1"; the is_send argument is not read.
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "is_send", 1 + "");
			// The file name, url and down_url are Base64-encoded by the project's Base64 helper.
			// The file size goes as a plain decimal string.
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "file_name", Base64.encode(file_name)
							+ "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "url", Base64.encode(url));
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "down_url", Base64.encode(down_url));
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "file_size", filesize + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40108L);
			// Every file and video send in this class sets the same source values, 1 and 0, on the
			// ISP handle.
			this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
			this.mAotImSvc.SendT2TUserDefineMsg(this.mAotImSvc.imSvc, userid,
					simbaid + "", buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Announces a shared file to tribe gid. Note that the argument order is downurl then url, the
	 * reverse of sendOfflineFile.
	 */
	public void sendGroupOfflineFile(int gid, int simbaid, String username,
			int type, String file_name, String downurl, String url,
			long filesize) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "sender_id", simbaid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "sender_name", username + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "type", type + "");
			// Unlike the single-user offline file, these values are written without Base64
			// encoding.
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "file_name", file_name + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "download_url", downurl + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "http_url", url + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "file_size", filesize + "");
			// recver_id carries the tribe id so that receivers can tie the file to its group.
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "recver_id", gid + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 22063L);
			this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
			this.mAotImSvc.SendTbmUserDefineMsg(this.mAotImSvc.imSvc, gid,
					buf, isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Like sendGroupOfflineFile, but it goes through the enterprise channel with sessionId as the
	 * receiver and ccuserid passed separately.
	 */
	public void sendDepartGroupOfflineFile(int sessionId, int ccuserid,
			int simbaid, String username, int type, String filename,
			String downurl, String url, long filesize) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "sender_id", simbaid + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "sender_name", username);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "type", type + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "file_name", filename + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "download_url", downurl + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "http_url", url + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "file_size", filesize + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"file_trans", "recver_id", sessionId + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 22064L);
			this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
			// The enterprise send takes ccuserid as its last argument, as the enterprise chat send
			// does.
			this.mAotImSvc.SendEbmUserDefineMsg(this.mAotImSvc.imSvc, sessionId,
					buf, isp, ccuserid);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Offers a file to the user's other devices. It uses the same Base64 fields as
	 * sendOfflineFile, with file_size written before the urls.
	 */
	public void sendD2DOfflineFile(String filename, String url, String down_url,
			long filesize) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "is_send", 1 + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "file_name", Base64.encode(filename));
			// Field order differs from sendOfflineFile. That matters only if the receiving side
			// reads the fields by position.
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "file_size", filesize + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "url", Base64.encode(url));
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"offline_file_trans", "down_url", Base64.encode(down_url));
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			this.mAotImSvc.ISPSetCustomBusiCode(isp, 40422L);
			this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
			this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc, buf,
					isp);
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}

	/**
	 * Sends a video message over the channel set by contact.type. contact must not be null,
	 * because its type is read without a check.
	 */
	public void sendVideoMsg(ChatContactBean contact, int sender_id,
			String sender_name, long file_size, String file_name,
			long file_duration, String video_url, String image_url,
			String sendDate) {
		if (mAotImSvc != null) {
			long msgBuildid = this.mAotImSvc
					.CreateUserDefineMsgParser(this.mAotImSvc.imSvc);
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "sender_id", sender_id + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "sender_name", sender_name + "");
			// For a single chat, the session field holds the sender's own id. For other contact
			// types it holds the contact's session id.
			if (contact.type == 1)
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"video_msg", "sessiond_id", sender_id + "");
			else {
				this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
						"video_msg", "sessiond_id", contact.sessionId + "");
			}
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "file_size", file_size + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "file_name", file_name + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "file_duration", file_duration + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "video_url", video_url + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "image_url", image_url + "");
			this.mAotImSvc.UserDefineMsgParserWriteString(msgBuildid,
					"video_msg", "send_time", sendDate + "");
			long buf = this.mAotImSvc.UserDefineMsgParserBuild(msgBuildid);
			long isp = this.mAotImSvc.CreateISP(this.mAotImSvc.imSvc);
			// Types 1, 2, 3, 4 and 7 each choose their own business code and channel. Any other
			// type builds the message but sends nothing.
			switch (contact.type) {
			case 1:
				// For single chats the recipient is looked up by the contact's session id. A
				// missing user, or one with userid 0, ends the method before sending.
				UserInfoBean user = UserCacheManager.getInstance()
						.getUserInfoByUserId(contact.sessionId);
				if ((user == null) || (user.userid == 0))
					return;
				this.mAotImSvc.ISPSetCustomBusiCode(isp, 40110L);
				this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
				this.mAotImSvc.SendT2TUserDefineMsg(this.mAotImSvc.imSvc,
						user.userid, user.simbaid + "", buf, isp);
				break;
			case 2:
			case 3:
				this.mAotImSvc.ISPSetCustomBusiCode(isp, 40306L);
				this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
				this.mAotImSvc.SendTbmUserDefineMsg(this.mAotImSvc.imSvc,
						contact.sessionId, buf, isp);
				break;
			case 4:
				this.mAotImSvc.ISPSetCustomBusiCode(isp, 40205L);
				this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
				this.mAotImSvc.SendEbmUserDefineMsg(this.mAotImSvc.imSvc,
						contact.sessionId, buf, isp, contact.ccuserid);
				break;
			// The device-to-device case uses code 40423 and needs no address.
			case 7:
				this.mAotImSvc.ISPSetCustomBusiCode(isp, 40423L);
				this.mAotImSvc.ISPSetSrcStdi(isp, 1L, 0L);
				this.mAotImSvc.SendD2DUserDefineMsg(this.mAotImSvc.imSvc,
						buf, isp);
			}

			// The parser is released after a send, and also on the type path that sends nothing.
			this.mAotImSvc.DestroyUserDefineMsgParser(msgBuildid);
		}
	}
}
