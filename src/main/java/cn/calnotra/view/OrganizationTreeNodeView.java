/*
 * Renders one row of an organization tree as either a department header or a person entry, and
 * turns taps on its icons into chat, call, edit or profile actions. setModele should be called
 * before setNode, because setNode reads module to pick icons and onClick later branches on the
 * same value. setNode also stores the node that onClick acts on. Rows are indented by
 * node.showLevel times a left-padding unit that all instances share. Fast double taps, and taps
 * before any node has been stored, are ignored.
 */
package cn.calnotra.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

public class OrganizationTreeNodeView extends LinearLayout implements View.OnClickListener{
	String tag = OrganizationTreeNodeView.class.getSimpleName();

	//个人
	private LinearLayout mUserLayout;
	private TextView mUsernameText;
	private TextView mSignText;
	private ImageView mFaceImg;
	private ImageView mLoginTypeImg;
	private ImageView mCallImage;
	/** 消息数文本 */
	private TextView msgCountText;
	//部门
	private RelativeLayout mGroupLayout;
	private TextView groupPromptText;
	private TextView mOnLineText,mTitleText;
	
	private ImageView expandView;
	private ImageView mGroupChatImg;
	private Context mContext;
	private int mPosition;
	private int paddingleft = 0;
	/**
	 * Shared by all instances and computed by the first constructor that finds it still 0. For
	 * example, if dp2px gives 40 px for 20 dp, a node with showLevel 3 is indented 120 px.
	 */
	private static int paddingLeftUnit = 0;
	private final int PADDINGLEFT = 20;
	private boolean ischeck = false;
	/**
	 * setDept treats every value other than 0 as edit mode, while setUserComponent treats only 1
	 * as edit mode.
	 */
	private int module;//0：通讯录模块，1：组织架构模块  ，2，3转发模块
	private RelativeLayout mFaceLayout;
	
	private TreeNodeBean node;
	public OrganizationTreeNodeView(Context context) {
		super(context);
		mContext = context;
		// Inflates the layout and looks up child views here, so every field is filled before
		// setNode or onClick can run.
		getView();
	}
		
	private void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.adapter_organization_item, this, true);
		
		mGroupLayout = (RelativeLayout) findViewById(R.id.treenode_item_group);
		mTitleText = (TextView)findViewById(R.id.treenode_group_item_text_title);
		mOnLineText = (TextView)findViewById(R.id.treenode_group_item_text_count);
		expandView = (ImageView)findViewById(R.id.treenode_group_item_img_expand);
		
		mUserLayout = (LinearLayout)findViewById(R.id.user_item_layout);
		mUsernameText = (TextView)findViewById(R.id.user_item_tx_name);
		mSignText = (TextView)findViewById(R.id.user_item_tx_sign);
		mFaceImg = (ImageView)findViewById(R.id.user_item_img_face);
		mFaceLayout = (RelativeLayout)findViewById(R.id.user_img_layout);
		mLoginTypeImg = (ImageView)findViewById(R.id.user_item_img_logintype);
		mGroupChatImg = (ImageView)findViewById(R.id.treenode_group_item_img_chat);
		mCallImage = (ImageView)findViewById(R.id.user_item_image_call);
		msgCountText = (TextView)findViewById(R.id.user_item_text_msgcount);
		
		//分组事件
		mGroupChatImg.setOnClickListener(this);
		mFaceImg.setOnClickListener(this);
		mCallImage.setOnClickListener(this);
		
		// The check keeps later instances from recomputing the same conversion.
		if(paddingLeftUnit==0)
			paddingLeftUnit = UIUtils.dp2px(mContext, PADDINGLEFT);
		
	}
	
	/**
	 * Picks the arrow from the expanded state: even levels (0, 2, ...) get the small icons and odd
	 * levels the regular ones. node must already be set, because node.level is read directly.
	 */
	public void setExpand(){
		if(node.level%2==0){
			if(node.isExpanded()){
				expandView.setImageResource(R.drawable.icon_expand_small);
			}else{
				expandView.setImageResource(R.drawable.icon_normal_small);
			}
		}else{
			if(node.isExpanded()){
				expandView.setImageResource(R.drawable.icon_expand);
			}else{
				expandView.setImageResource(R.drawable.icon_normal);
			}
		}
	}
	
	/**
	 * Null hides both layouts but leaves the previously stored node in place, so onClick still has
	 * that node to act on.
	 */
	public void setNode(TreeNodeBean node){
		if(node==null)
		{
			mGroupLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.GONE);
			if(groupPromptText!=null)
				groupPromptText.setVisibility(View.GONE);
		}
		else{
			this.node = node;
			
			if(checkBoxOnClickListener!=null)
				checkBoxOnClickListener.setTreeNode(node);
			
			// Type 0 is a department row and type 1 a person row; any other type changes no view,
			// so the row keeps whatever the last bind showed.
			switch(node.type)
			{
				case 0:
					paddingleft = node.showLevel*paddingLeftUnit;
					setDept();
					setExpand();
					break;
	
				case 1:
					paddingleft = node.showLevel*paddingLeftUnit;
					setUserComponent();
					break;
	
				default:
					break;
			}
		}
	}
	
	/**
	 * 部门分组
	 */
	private void setDept()
	{
		mGroupLayout.setVisibility(View.VISIBLE);
		mUserLayout.setVisibility(View.GONE);
		
		// Padding is set rather than added on each bind, so the indent depends only on the current
		// node.
		mGroupLayout.setPadding(paddingleft, 0, 0, 0);
		
		mTitleText.setText(TextUtil.getFliteStr(node.nodeName));
		
		//添加部门人员，人员管理元素显示
		if(module==0){
			// The chat icon appears only in module 0; every other module shows the edit icon on
			// department rows.
			mGroupChatImg.setImageResource(R.drawable.btn_openchat);
		}else{
			mGroupChatImg.setImageResource(R.drawable.icon_unit_edit_bg);
		}
		
	}
	
	/**
	 * 人员子元素
	 */
	private void setUserComponent(){
		
		mGroupLayout.setVisibility(View.GONE);
		mUserLayout.setVisibility(View.VISIBLE);
		
		mFaceLayout.setPadding(paddingleft, 0, 0, 0);
		
		mUsernameText.setText(TextUtil.getFliteStr(node.nodeName));
		// When the user is not cached or has an empty sign, the sign line is hidden and cleared so
		// no earlier text stays behind.
		UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(node.userId);
		if(userInfo!=null&&!TextUtil.isEmpty(userInfo.sign)){
			mSignText.setVisibility(View.VISIBLE);
			mSignText.setText(TextUtil.getFliteStr(userInfo.sign));
		}else{
			mSignText.setVisibility(View.GONE);
			mSignText.setText("");
		}
		
		//头像与登录类型显示
		SimbaImageLoader.displayImage(mFaceImg, node.userId);
		SimbaImageLoader.displayLoginModeImage(mLoginTypeImg, node.userId);
		
		//消息未读数
		int msgCount = MsgQueue.getInstance().getUserMsgCount(node.userId);
		// Zero hides the badge; any other value, negative included, is shown as plain text.
		if(msgCount==0) {
			msgCountText.setVisibility(View.GONE);
		} else {
			msgCountText.setText(""+msgCount);
			msgCountText.setVisibility(View.VISIBLE);
		}
		
		// Only module 1 gets the edit icon on person rows, which matches onClick, where module 1
		// opens the add-member screen instead of calling.
		if(module!=1){
			mCallImage.setImageResource(R.drawable.icon_call_bg);
		}else{
			mCallImage.setImageResource(R.drawable.icon_unit_edit_bg);
		}
	}
	
	public void setPosition(int p)
	{
		this.mPosition = p;
	}
	
	public int getPosition()
	{
		return mPosition;
	}

	
	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
	

	/**
	 * Holds the node passed to setTreeNode; setNode updates it only when checkBoxOnClickListener
	 * is non-null.
	 */
	class MyOnCheckBoxOnClickListener implements OnClickListener
	{
		TreeNodeBean treeNode;
		
		public MyOnCheckBoxOnClickListener()
		{
			
		}
		
		public MyOnCheckBoxOnClickListener(TreeNodeBean node)
		{
			treeNode = node;
		}
		
		public void setTreeNode(TreeNodeBean node)
		{
			treeNode = node;
		}

		@Override
		public void onClick(View v) {
		}
		
	}
	private MyOnCheckBoxOnClickListener checkBoxOnClickListener;

	@Override
	public void onClick(View v) {
		
		// Drops a tap that follows too soon after another, so one double tap does not open two
		// screens.
		if(CommonUtil.isFastDoubleClick())
			return;
		
		if(node==null)
			return;
		
		// The group chat icon and the call icon share one branch; the node type, not the icon,
		// decides the action.
		switch(v.getId()){
			case R.id.treenode_group_item_img_chat:
			case R.id.user_item_image_call:
				// Modules 0, 2 and 3 call a person or open a department chat. Module 1 edits, and
				// there mContext is cast to Activity, so the view must be built with an Activity
				// context.
				switch(module){
				case 0:
				case 2:
				case 3:
					if(node!=null){
						if(node.type == 1) {
							
							// If the user is missing from the cache, the tap does nothing.
							UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(node.userId);
							if(userInfo!=null){
								OptToMainServiceTool._call(userInfo.getUnitNickName(), userInfo.simbaid+"");
							}
						} else {
							OpenChatActivityUtil.openChatActivityByDepart(node.departId, node.nodeName, mContext);
						}
					}
					break;
				case 1:
					if(node!=null){
						if(node.type == 1) {
							//添加人员
							ActivityUtil.toAddmemberByManualActivity((Activity)mContext, node.departId,node.userId);
						} else {
							//修改部门名称
							ActivityUtil.toModifyDepNameActivity((Activity)mContext,node.departId,node.nodeName);
						}
					}
					
					break;
				}
				break;
			// Opens the profile with node.userId in every module.
			case R.id.user_item_img_face:
				if(node!=null){
					//个人资料
					ActivityUtil.toUserInfoActivity(mContext, node.userId);
				}
				break;
		}
	}
	
	/**
	 * Only stores the value; rows that are already bound keep their icons until setNode runs
	 * again.
	 */
	public void setModele(int module) {
		this.module = module;
	}

}
