/*
 * Base fragment for IM screens that routes the callbacks of an AotImCallReceiverHandle to itself.
 * onCreate builds the handle and registers this fragment as both its call-state and user-message
 * handler. onResume registers the receiver with the activity and onPause unregisters it, so
 * callbacks only arrive while the fragment is resumed. Each callback and each init hook is an
 * empty default for subclasses to override.
 */
package cn.calnotra.activitys.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.receiver.AotImCallReceiverHandle;

public class SimbaBaseFragment extends SupportBaseFragment implements AotImCallReceiverHandle.AotImCallStateBackHandle,AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle{
	
	/**
	 * Set to the host activity in onCreate; null before that.
	 */
	public Context mContext;
	
	protected String TAG = "SimbaBaseFragment";
	
	protected AotImCallReceiverHandle mAotImCallReceiverHandle;
	protected AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle mAotImUserMsgCallStateBackHandle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		
		// Created in onCreate so it exists before onResume registers it.
		mAotImCallReceiverHandle = new AotImCallReceiverHandle();
		mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
		mAotImCallReceiverHandle.setAotImUserMsgCallStateBackHandle(this);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Setup hooks that subclasses call or override; empty here.
	 */
	protected void initComponent(View view) {
	}
	
	protected void initEvent(){
	}
	
	protected void initComponentValue(){
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Registration and unregistration are paired with onResume and onPause, so each resume
		// registers once and each pause undoes it.
		mAotImCallReceiverHandle.registerReceive(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAotImCallReceiverHandle.unRegisterReceive(getActivity());

	}
	
	/**
	 * The following callbacks are empty defaults; a subclass overrides only the events it handles.
	 */
	@Override
	public void loginFail() {
	}

	@Override
	public void loginSuccee() {
	}

	@Override
	public void loadCompanySuccee() {
		
	}

	@Override
	public void loadCompanyFail() {
		
	}

	@Override
	public void refreshFriendGroup() {
	}

	@Override
	public void refreshFriendGroupFail() {
	}

	@Override
	public void refreshUserData() {
	}

	@Override
	public void refreshUserDataFail() {
	}

	@Override
	public void refreshGroupMember() {
	}

	@Override
	public void refreshGroupMemberFail() {
	}

	@Override
	public void userStatusChange(int userid) {
		
	}

	@Override
	public void forceOut() {
		
	}

	@Override
	public void receiveChatMsg() {
	}

	@Override
	public void configFail() {
	}

	@Override
	public void authFail() {
	}

	@Override
	public void refreshUserInfoFail(int userkey) {
	}

	@Override
	public void refreshUserInfo(int userid, int userkey) {
	}

	@Override
	public void refreshGroupInfoFail() {
		
	}

	@Override
	public void refreshGroupInfo() {
		
	}
	
	@Override
	public void receiveSysMsg() {
		
	}
	
	@Override
	public void heart() {
		
	}

	@Override
	public void loadCompanyFinish() {
		
	}

	@Override
	public void loadCompanyStart() {
		
	}

	@Override
	public void deleteFriend(int userid) {
		
	}
	
	@Override
	public void addFriend(int userid) {
		
	}
	
	@Override
	public void createDiscussionSuccee(int gid, int userKey) {
		
	}
	
	@Override
	public void createDiscussionFail() {
		
	}
	
	@Override
	public void createGroupFail() {
		
	}
	
	@Override
	public void createGroupSuccee(int gid, int userKey) {
		
	}
	
	@Override
	public void deleteFriendGroupFail() {
		
	}
	
	@Override
	public void deleteFriendGroupSuccee(int fgid) {
		
	}
	
	@Override
	public void quitGroup(int gid) {
		
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// The root view's visibility follows menu visibility: hidden menus make the whole view
		// GONE, and nothing happens before the view exists.
		super.setMenuVisibility(menuVisible);
		if(getView()!=null)
			getView().setVisibility(menuVisible?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void modifyMyUserInfoOk() {
		
	}
	
	@Override
	public void receiveNoticeMsg() {
		
	}


	@Override
	public void modifyFriendFace(boolean bool) {
		
	}


	@Override
	public void modifyMyUserInfoFail() {
		
	}


	@Override
	public void modifyFriendMemoOk() {
		
	}


	@Override
	public void modifyFriendMemoFail() {
		
	}


	@Override
	public void fileDownloadSuccee(String url) {
		
	}


	@Override
	public void fileDownloadFail(String url) {
		
	}


	@Override
	public void sendMsgFail(SimbaChatMessage msg) {
		
	}


	@Override
	public void sendMsgSuccee(SimbaChatMessage msg) {
		
	}


	@Override
	public void noNewOrgVersion() {
		
	}


	@Override
	public void loginDisconnect() {
		
	}


	@Override
	public void clientVersionUpdate() {
		
	}


	@Override
	public void getManagerRight() {
		
	}
}
