/*
 * Creates a discussion group from the users picked in the inherited selection list, which intent
 * extras can prefill and auto-start. On confirm, a background task asks GroupData whether a group
 * already exists for the selected users plus the current user. If one does, its chat opens.
 * Otherwise a default name and a comma-separated simbaid list are built, a
 * CreateDiscussionCallBack is registered, and the create request is sent. createDiscussionSuccee
 * and createDiscussionFail handle the reply: success stores any pending chat text, opens the chat,
 * updates sync state and closes; failure shows a toast and goes back.
 */
package cn.calnotra.activitys.group;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.calnotra.activity.R;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.module.SyncMsgQuery;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;

import java.util.List;

/**
 * 创建讨论组界面
 */
public class CreateDiscussionActivity extends SelectUserActivity{

	
	/**
	 * Intent extra with a preset name. If it is empty, the name is built from the members' names.
	 */
	public static final String DISCUSSION_NAME = "discussion_name";
	/**
	 * Intent extra. When true, onCreate starts creation without waiting for the confirm button.
	 */
	public static final String AUTO_CREATE = "auto_create";
	
	public static final String MEMBERS = "members";
	
	/**
	 * Intent extra with chat text, stored in shared preferences under the discussion's contact key
	 * before the chat opens.
	 */
	public static final String CHAT_CONTENT = "chat_content";
	
	/**
	 * Written by HasGroupTask on the background thread and read in onPostExecute, where a value
	 * above 0 means an existing group matched.
	 */
	private int gid;
	private String discussionName;
	
	/**
	 * Optional single user id extra, preselected as a member.
	 */
	private int userid;
	
	public boolean autoCreate = false;
	public int[] userids;
	public String chatContent;
	
	private Dialog mDialog;
	
	/**
	 * Key of the registered CreateDiscussionCallBack.
	 */
	private int mUserKey;
	
	@Override
	protected void onSureBtnClick() {
		createDisscussion();
	}
	
	@Override
	protected void initData() {
		// Runs the parent's setup before items are added to mSelectSet.
		super.initData();
		if(getIntent() != null){
			
			userid = getIntent().getIntExtra("userid", 0);
			if(userid != 0){
				SelectMemberItem item = SelectMemberItem.createUserMember(userid);
				mSelectSet.add(item);
			}
			
			discussionName = getIntent().getStringExtra(DISCUSSION_NAME);
			
			autoCreate = getIntent().getBooleanExtra(AUTO_CREATE, false);
			
			chatContent = getIntent().getStringExtra(CHAT_CONTENT);
			
			int[] userids = getIntent().getIntArrayExtra("userids");
			
			// Zero ids in the array are skipped, and every other id is added as a user member.
			if(userids != null && userids.length>0){
				
				for(int id:userids){
					
					if(id == 0){
						continue;
					}
					
					SelectMemberItem item = SelectMemberItem.createUserMember(id);
					mSelectSet.add(item);
				}
				
			}
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With auto-create, the request starts as soon as the screen is created, using the members
		// from the intent.
		if(autoCreate){
			createDisscussion();
		}
	}

	@Override
	protected void setHeaderDefaultTitle() {
		setHeaderTitle("创建讨论组");
	}


	/**
	 * 创建讨论组
	 */
	private void createDisscussion(){
		// An empty selection silently does nothing.
		if(mSelectSet == null || mSelectSet.getSize() == 0){
	         return;
	    }
		 //判断网络状况
	    if(!AotImCom.getInstance().isOnLine()){
	        ToastUtils.display(CreateDiscussionActivity.this, getString(cn.calnotra.activity.R.string.network_disconnect));
	        return;
	    }
	    
	    //判断是否有组成员
	    if(mSelectSet.getSize() < 1){
	        ToastUtils.display(CreateDiscussionActivity.this, getString(cn.calnotra.activity.R.string.createdisscusion_no_member));
	        return;
	    }
	    
	    validateLocalHasDiscussion();

	}		
	

	/**
	 * 判断本地是否有同样的群
	 */
	private void validateLocalHasDiscussion(){
		// A new task starts only when none is running, so repeated taps during a check do not
		// start a second one.
		if(hasGroupMemberTask==null || hasGroupMemberTask.getStatus() != AsyncTask.Status.RUNNING){
			hasGroupMemberTask = new HasGroupTask();
			hasGroupMemberTask.setListener(mHasGroupMemberTaskListener);
				        
			TaskParams params = new TaskParams();
			hasGroupMemberTask.execute(params);
		}
	}
	private GenericTask hasGroupMemberTask;
	public TaskListener mHasGroupMemberTaskListener = new TaskAdapter() {
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
            if(result == TaskResult.OK){
            	
            	if(gid > 0){
            	//dismiss dialog
	        		        	dismissDialog();
	        		        	
	        		        	// If the matched group is not cached, the dialog closes but the
	        		        	// screen stays open.
	        		        	GroupBean groupBean = GroupCacheManager.getInstance().getGroup(gid);
	        		    		
	        		    		if(groupBean != null){
	        		    			
	        		    			if(!TextUtil.isEmpty(chatContent)){
	        		    				//保存待发送的聊天内容
	        		    				ChatContactBean contact = new ChatContactBean();
	    	           		    		contact.type = 3;
	    	           		    		contact.sessionId = gid;
	    	           		    		
	    	           		    		// The pending text is keyed by the contact's toString,
	    	           		    		// with type 3 and the gid as session id.
	    	           		    		// createDiscussionSuccee builds the same key.
	    	           		    		SharePrefs.set(CreateDiscussionActivity.this, contact.toString(), chatContent);
	        		    			}
	        		    			
	        		    			OpenChatActivityUtil.openChatActivityByDiscussion(gid,groupBean.groupName,CreateDiscussionActivity.this);
	        		    			finish();
	        		    		}
            	}
            //创建群的操作
            }else{
            	// The default name starts with the current user's name, then adds member names
            	// joined by '、'.
            	boolean isGerenGroupName = true;
            	StringBuffer groupNameBuf = new StringBuffer();
            	StringBuffer memberSimbaidBuf = new StringBuffer();
            	//先加群名称第一个
            	groupNameBuf.append(GlobalVarData.getInstance().getCurrentUserName());
            	// The simbaid list always starts with the current user, who is skipped in the loop
            	// so they are not listed twice.
            	memberSimbaidBuf.append(GlobalVarData.getInstance().getCurrentSimbaId());
            	
            	String split = "、";

            	int size = mSelectSet.getSize();
	        	List<SelectMemberItem> list = mSelectSet.getSelectList();	        	
	            for(int i=0; i<size; i++){
	            	SelectMemberItem item = list.get(i);
	                int userid = item.userid;
	                if(userid == 0){
	                    continue;
	                }
	                UserInfoBean user =UserCacheManager.getInstance().getUserInfoByUserId(userid);
	                if(user==null || user.simbaid==0 || user.simbaid == GlobalVarData.getInstance().getCurrentSimbaId()){
	               	 continue;
	                }
	                
	                memberSimbaidBuf.append(",");
	                memberSimbaidBuf.append(user.simbaid);
	                //组名最多只显示三个,其余以"等"显示
	                if(i >= 3 && isGerenGroupName){
	                	isGerenGroupName = false;
	                	groupNameBuf.append("等");
	                }
	                if(isGerenGroupName){
		                groupNameBuf.append(split);
		                groupNameBuf.append(user.getUnitNickName());
	                }
	            } 
	            
	            // The callback gets the selection set itself and reads it when the reply arrives.
	            mUserKey = AotImEventCallbackManager.getInstance().put(new CreateDiscussionCallBack(mSelectSet));
	            
	            if(TextUtil.isEmpty(discussionName)){
	                discussionName = groupNameBuf.toString();
	            }
	            
	            // If this returns false the dialog is dismissed and the screen stays. On true the
	            // dialog stays up until the success or fail handler runs.
	            boolean succee = AotImFeatureCom.createDiscussion(discussionName, memberSimbaidBuf.toString(), mUserKey);
	            
	            if(!succee){
	            	dismissDialog();
	            }
            }
		}
	};
	
	/**
	 * Shows a wait dialog, then on a background thread gathers the selected user ids plus the
	 * current user's id and asks GroupData for a matching group.
	 */
	public class HasGroupTask extends GenericTask{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = DialogUtil.showCustomDialog(CreateDiscussionActivity.this, getString(R.string.please_wait)); 
			mDialog.show();
		}
		
	    @Override
	    public TaskResult _doInBackground(TaskParams... params) {  
	    	
	    	// Sized for every selected item plus the current user, who goes in the last slot. For
	    	// example, picks 5 and 7 with current user 2 give [5, 7, 2].
	    	int[] userids = new int[mSelectSet.getSize()+1];
        	
        	int index = 0;
        	List<SelectMemberItem> list = mSelectSet.getSelectList();
        	
        	for(SelectMemberItem item : list){
        		userids[index++] = item.userid;
        	}
        	 userids[index] = GlobalVarData.getInstance().getUserid();
        	 
        	gid = GroupData.getInstance().hasGroupMember(userids);
        	return gid>0?TaskResult.OK:TaskResult.FAILED;
	    }
	}
	
	protected void dismissDialog(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * 创建讨论组成功回调
	 */
	@Override
	public void createDiscussionSuccee(int gid,int userKey){
		super.createDiscussionSuccee(gid, userKey);
		dismissDialog();
		
		if(!TextUtil.isEmpty(chatContent)){
			//保存待发送的聊天内容
			ChatContactBean contact = new ChatContactBean();
			contact.type = 3;
			contact.sessionId = gid;
    		
    		SharePrefs.set(this, contact.toString(), chatContent);
		}
		
		// discussionName is the name that was sent, either the preset or the built one.
		OpenChatActivityUtil.openChatActivityByDiscussion(gid,discussionName,this);	
		
		ChatContactBean contactBean = new ChatContactBean();
		contactBean.type = 3;
		contactBean.sessionId = gid;
		//此处的群或者讨论组要重新设置转态，打开
		SyncMsgQuery.getInstance().setSyncMsgEnd(contactBean,true);
		
		ToastUtils.display(this, "讨论组\""+discussionName+"\"创建成功!");
		finish();
	}
	
	@Override
	public void createDiscussionFail() {
		super.createDiscussionFail();
		dismissDialog();
		ToastUtils.display(this,R.string.failed_to_create_discussion_groups);
		onBackPressed();
	}
	
	
	/**
	 * Empty handler, so a CreateDiscussionEvent does nothing here.
	 */
	public void onEventMainThread(CreateDiscussionEvent event){
		
	}
	
}
