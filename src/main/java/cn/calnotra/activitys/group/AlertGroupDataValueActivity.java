/*
 * Edits one text field of a group, chosen by the type extra: the broadcast, the synopsis or the
 * discussion name. The group itself is fetched from the cache by the id extra. onCreate reads the
 * intent before validateLength and initComponentValue, because both switch on type and the latter
 * reads the group. On the right button, unchanged text just leaves and offline use shows a toast.
 * Otherwise the new text is written into the group object, and a callback is registered that saves
 * it, sends a local broadcast and notifies other devices. The change request is then sent with the
 * callback key and the screen closes.
 */
package cn.calnotra.activitys.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.AlertValueBaseActivity;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.ToastUtils;

/**
 * 创建/编辑，群信息值
 */
public class AlertGroupDataValueActivity extends AlertValueBaseActivity {
	
	//聊天组广播
	public static final int VALUE_BROADCAST = 0;
	//聊天组简介
	public static final int VALUE_SYNOPSIS = 1;
	//修改讨论组名称
	public static final int VALUE_CHANGE_DISCUSSIONNAME = 2;
	
	
	/**
	 * Intent extra key holding one of the VALUE_ constants. A missing extra gives 0, which is the
	 * broadcast field.
	 */
	public static String GROUPTYPE = "type";
	/**
	 * Intent extra key for the group id looked up in GroupCacheManager.
	 */
	public static String GROUPID = "id";
	
	/**
	 * The new text is written into this object before the request is sent, and the callback later
	 * saves this same object.
	 */
	GroupBean group;
	int groupId = 0;
	
	int type = 0;
	/**
	 * Text shown at start, possibly truncated. onRightBtnClick compares it with the current text
	 * to detect no change.
	 */
	String value = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		getIntentData();
		validateLength();
		initEvent();
		
		initComponentValue();
		
		
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		
		// Shows the right button, which acts as the finish action.
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 验证文本长度
	 */
	protected void validateLength(){
		// These caps match the truncation in initComponentValue: 50 characters for the broadcast
		// and synopsis, 30 for the name. Other types get no filter.
		switch (type) {
		case VALUE_BROADCAST:
			mAlertEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			break;
		case VALUE_SYNOPSIS:
			mAlertEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			break;
		case VALUE_CHANGE_DISCUSSIONNAME:
			mAlertEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mAlertEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}


		});
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// Missing extras default to 0, giving groupId 0 and type VALUE_BROADCAST.
		groupId = intent.getIntExtra(GROUPID, 0);
		type = intent.getIntExtra(GROUPTYPE, 0);
		group = GroupCacheManager.getInstance().getGroup(groupId);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		mRightBtn.setText(R.string.finish);
		
		// The broadcast and synopsis allow up to six lines. The discussion name keeps the edit's
		// default line setting.
		switch (type) {
		case VALUE_BROADCAST:
			value = group.broadcast;
			
			mAlertEdit.setSingleLine(false); 
			mAlertEdit.setMaxLines(6);
			
			mTitleText.setText(R.string.group_broadcast);
			break;
		case VALUE_SYNOPSIS:
			value = group.synopsis;
			
			mAlertEdit.setSingleLine(false); 
			mAlertEdit.setMaxLines(6);
			
			mTitleText.setText(R.string.group_synopsis);
			break;
		case VALUE_CHANGE_DISCUSSIONNAME:
			value = group.groupName;
			
			mTitleText.setText(R.string.discussion_name);
			break;
		default:
			break;
		}
		//显示的值最多保留该类型允许的字符数
		int maxLength = (type == VALUE_CHANGE_DISCUSSIONNAME) ? 30 : 50;
		// For example, a 70-character broadcast is cut to its first 50 characters, and value keeps
		// the cut text. Confirming without edits then counts as unchanged and sends nothing.
		if(value != null && value.length() > maxLength){
			value = value.substring(0,maxLength); 
		}
		
		mAlertEdit.setText(value);
	}
	
	@Override
	protected void onRightBtnClick() {
		//值未改变则直接返回
		if((value != null && value.equals(mAlertEdit.getText().toString()))){
			// Leaves without any request when the text matches the preset, including a truncated
			// preset.
			onBackPressed();
		
		//判断网络状况
		}else if(!AotImCom.getInstance().isOnLine()){
			// Offline, only a toast is shown and the screen stays open. The group object is not
			// modified.
			ToastUtils.display(getActivity(), R.string.network_disconnect);
			
		}else{
			
			int userKey = 0;
			
			switch (type) {
				case VALUE_BROADCAST:
					group.broadcast = mAlertEdit.getText().toString();
					
					// Runs on the server reply. It saves the already-modified group, sends local
					// broadcast 22 and sends the group update to other devices.
					userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface() {
						@Override
						public void callback(Object obj) {
							GroupManager.saveGroupInfo(group);
							AotImCallReceiverHandle.sendBroadcast(22);
							AotImCom.getInstance().sendUpdaeGroupBroadcast(group,GlobalVarData.getInstance().getCurrentSimbaId());
						}
					});
							
					// The whole group object, now carrying the new broadcast, goes with the
					// request.
					AotImFeatureCom.changeGroupInfo(group, userKey);
					break;
			
				case VALUE_SYNOPSIS:
					group.synopsis = mAlertEdit.getText().toString();
					userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface() {
						@Override
						public void callback(Object obj) {
							GroupManager.saveGroupInfo(group);
							AotImCallReceiverHandle.sendBroadcast(22);
							AotImCom.getInstance().sendUpdaeGroupBroadcast(group,GlobalVarData.getInstance().getCurrentSimbaId());
						}
					});
							
					AotImFeatureCom.changeGroupInfo(group, userKey);
					break;
					
				case VALUE_CHANGE_DISCUSSIONNAME:
					
					// An empty name is refused before the assignment below, so the group object is
					// left untouched.
					if(TextUtils.isEmpty(mAlertEdit.getText().toString())){
						ToastUtils.display(this, R.string.discussion_name_not_null);
						return;
					}
					
					group.groupName = mAlertEdit.getText().toString();
					 userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface() {
						@Override
						public void callback(Object obj) {
							GroupManager.saveGroupInfo(group);
							AotImCallReceiverHandle.sendBroadcast(22);
							AotImCom.getInstance().sendUpdaeGroupBroadcast(group,GlobalVarData.getInstance().getCurrentSimbaId());
						}
					});
					
					// The name change uses its own request, which takes the gid and the new text
					// instead of the whole group.
					AotImFeatureCom.modifyDiscussionName(group.gid, mAlertEdit.getText().toString(), userKey);
					
					break;

				default:
					break;
			}
			
			// Leaves right after sending, without waiting for the reply. An unknown type also
			// reaches this and just leaves.
			onBackPressed(); 
		}
		
		
	}

}
