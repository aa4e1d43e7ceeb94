/*
 * Fills a list view with the child rows of a department: sub-department rows, member rows and
 * blank spacer rows, each built from its own layout. getView picks the layout from the item type,
 * reuses holders for department and member rows, then binds the title, subtitle, avatar, login
 * icon, check box and bottom divider. Each holder owns one click listener. In check mode it
 * toggles the member in the shared AdapterSelectSet and posts an add or remove event on EventBus;
 * otherwise it opens a chat with that user. The list, select set, contact type and check mode
 * should be set before rows are first drawn, because the check-mode listeners are attached only
 * when a member row is inflated.
 */
package cn.calnotra.activitys.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.org.bean.NewDepartSubNodeItem;
import cn.calnotra.activitys.org.bean.NextDepartEvent;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserUnitPhoneCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewDepartAdapter extends BaseAdapter{

	private Context mContext;
	private List<NewDepartSubNodeItem> mList = null;

	private int minHeight = 0;
	private int maxHeight = 0;
	
	/**
	 * When true, member rows show a check box, and the member-row click toggles selection instead
	 * of opening a chat.
	 */
	protected boolean isCheckModule = false;

	protected SingleClickListener mSingleClickListener;
	
	/**
	 * Selection set shared with the caller. When it is null, check states are not applied and the
	 * row listener does nothing.
	 */
	private AdapterSelectSet<SelectMemberItem> mSelectSet;
	
	/**
	 * Value 3 shows each member's unit phone as a subtitle and adds the cached mobile to selection
	 * items. Values 1, 2 and any other value hide the subtitle.
	 */
	private int mShowContactType = 2;
	
	
	public NewDepartAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		
		// Pixel sizes for 48dp and 52dp, computed once from the context's screen density.
		minHeight = UIUtils.dp2px(mContext, 48);
		maxHeight = UIUtils.dp2px(mContext, 52);
	}
	
	public void setmSingleClickListener(SingleClickListener mSingleClickListener) {
		this.mSingleClickListener = mSingleClickListener;
	}
	
	public void setAdpaterSelectSet(AdapterSelectSet<SelectMemberItem> selectUtil) {
		this.mSelectSet = selectUtil;
	}

	
	public void setShowContactType(int showContactType) {
		this.mShowContactType = showContactType;
	}

	public void setIsCheckModule(boolean isCheckModule) {
		this.isCheckModule = isCheckModule;
	}

	public void setList(List<NewDepartSubNodeItem> mList) {
		// The list is stored by reference, not copied, so later changes to it show up on the next
		// redraw.
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a list has been set and the position is below getCount().
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps department items to 1 and member items to 2. A null item or any other type maps to
		// 0, which is drawn as the empty spacer row.
		int type = 0;
		NewDepartSubNodeItem item = mList.get(position);
		if (item != null) {
			switch(item.type) {
			case NewDepartSubNodeItem.DEPART_TYPE:
				type = 1;
				break;
			case NewDepartSubNodeItem.MEMBER_TYPE:
				type = 2;
				break;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three values from getItemViewType, so the ListView only hands back a
		// recycled view of the same layout.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		View view = convertView;
		int currentItemType = getItemViewType(position);
		switch (currentItemType) {
			case 0:
				// Spacer rows are inflated fresh each time and returned unbound, so they never
				// carry a holder.
				view = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_empty_item, parent, false);
				return view;
			case 1:
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_subtitle_item, parent, false);
					holderView = new HolderView();
					holderView.mCenterLayout = (ViewGroup) view.findViewById(R.id.layout_center);
					holderView.mSubTitleText = (TextView) view.findViewById(R.id.text_subtitle);
					holderView.mTitleText = (TextView) view.findViewById(R.id.text_title);
					holderView.line = view.findViewById(R.id.line);
					holderView.mArrowImg = (ImageView) view.findViewById(R.id.icon_arrow);
					holderView.mBtn = (Button) view.findViewById(R.id.btn_right);
					// Department rows keep the right button disabled and the check box hidden,
					// because departments are never selectable here.
					holderView.mBtn.setEnabled(false);
					holderView.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
					holderView.checkBox.setVisibility(View.GONE);
					holderView.mIcon = (ImageView) view.findViewById(R.id.icon);
					view.setTag(holderView);
				}else{
					holderView = (HolderView) view.getTag();
				}
				break;
			case 2:
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_member_item, parent, false);
					holderView = new HolderView();
					holderView.mSubTitleText = (TextView) view.findViewById(R.id.text_subtitle);
					holderView.mTitleText = (TextView) view.findViewById(R.id.text_title);
					holderView.line = view.findViewById(R.id.line);
					holderView.mArrowImg = (ImageView) view.findViewById(R.id.icon_arrow);
					holderView.mBtn = (Button) view.findViewById(R.id.btn_right);
					holderView.mLoginTypeImg = (ImageView) view.findViewById(R.id.img_logintype);
					holderView.mBtn.setEnabled(false);
					holderView.mCenterLayout = (ViewGroup) view.findViewById(R.id.layout_center);
					holderView.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
					// The check-mode listener is wired only at inflation, so a recycled view keeps
					// whatever wiring it was created with.
					if (isCheckModule) {
						view.setOnClickListener(holderView.mOnClickListener);
						holderView.checkBox.setOnClickListener(holderView.mOnClickListener);
					}
					holderView.mIcon = (ImageView) view.findViewById(R.id.icon);
					view.setTag(holderView);
				}else{
					holderView = (HolderView) view.getTag();
				}
				break;
		}
		
		// Reached only for types 1 and 2, so holderView has been set by one of the branches above.
		NewDepartSubNodeItem item = mList.get(position);
		if (item != null) {
			// Rebinding the item on each call makes the holder's shared click listener act on the
			// row now shown, not on the one the view was first made for.
			holderView.item = item;
			holderView.mTitleText.setText(item.getNodeTitle());
			showSubTitleText(holderView.mSubTitleText, item);
			//显示头像和登陆状态
			displayFace(holderView, item);
			//显示选择状态
			showCheckBox(holderView, item);
			displayBottomLine(holderView, position);
		}
		
		return view;
	}
	
	private void showSubTitleText(TextView mSubTitleText, NewDepartSubNodeItem item) {
		// Types 1 and 2 hide the subtitle and clear its tag. Type 3 asks the unit-phone cache to
		// fill it for member rows.
		switch (mShowContactType) {
		case 1:
		case 2:
			mSubTitleText.setVisibility(View.GONE);
			mSubTitleText.setTag(null);
			break;
		case 3:
			//成员显示单位电话
			if(item.type == NewDepartSubNodeItem.MEMBER_TYPE){
				UserUnitPhoneCacheManager.getInstance().setUserUnitPhone(item.userid, mSubTitleText);
			}else{
				mSubTitleText.setVisibility(View.GONE);
			}
			break;

		default:
			mSubTitleText.setVisibility(View.GONE);
			break;
		}
	}

	private void showCheckBox(HolderView holderView, NewDepartSubNodeItem item) {
		// Skips layouts without a check box.
		if (holderView.checkBox != null) {
			if (isCheckModule) {
				switch (item.type) {
					case NewDepartSubNodeItem.MEMBER_TYPE:
						holderView.checkBox.setVisibility(View.VISIBLE);

						//设置checkbox选中状态
						if (mSelectSet != null && item.userid != 0) {
							
							SelectMemberItem selectItem;
							// In type 3, the lookup key carries the cached mobile and nickname
							// when the user has a mobile.
							if (mShowContactType == 3) {
								UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(item.userid);
								if (user != null && !TextUtil.isEmpty(user.mobile)) {
									selectItem = SelectMemberItem.obtainUserMember(item.userid, user.mobile, user.getNickName());
								}else {
									selectItem = SelectMemberItem.obtainUserMember(item.userid);
								}
								
							}else {
								 selectItem = SelectMemberItem.obtainUserMember(item.userid);
							}
							
							// contains returns an int status, not a boolean. setCheckBoxStatus
							// turns it into the box's checked and enabled state.
							int selectedStatus = mSelectSet.contains(selectItem);
							AdapterSelectSet.setCheckBoxStatus(holderView.checkBox, selectedStatus);
						}
						break;
					default:
						holderView.checkBox.setVisibility(View.GONE);
						break;
				}
			}else {
				holderView.checkBox.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * 显示头像
	 */
	private void displayFace(HolderView holderView, NewDepartSubNodeItem item) {
		// Department rows get no avatar. Member rows load the avatar and the login-mode icon by
		// user id.
		switch (item.type) {
		case NewDepartSubNodeItem.DEPART_TYPE:
			
			break;
		case NewDepartSubNodeItem.MEMBER_TYPE:
			SimbaImageLoader.displayImage(holderView.mIcon, item.userid);
			displayImageStatus(holderView.mLoginTypeImg, item.userid);
			break;

		}
	}
	
	private void displayImageStatus(ImageView imageView, int userId) {
		SimbaImageLoader.displayLoginModeImage(imageView, userId);
	}
	
	private void displayBottomLine(HolderView holderView, int position) {
		// Returns early for layouts that lack a divider or a center layout.
		if (holderView == null || holderView.line == null || holderView.mCenterLayout == null) {
			return;
		}
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holderView.line.getLayoutParams();
		// The divider runs to the left edge on the last row or before a spacer row, and is
		// otherwise indented to the center layout. For rows [member, member, empty]: position 0
		// sees type 2 next and is indented; position 1 sees type 0 next and runs full width.
		// Setting the opposite rule to 0 removes it, which matters because recycled views keep
		// their old layout params.
		if (position == getCount() - 1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
		}else {
			int nextItemViewType = getItemViewType(position+1);
			if (nextItemViewType != 0) {
				lp.addRule(RelativeLayout.ALIGN_LEFT, holderView.mCenterLayout.getId());
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			}else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
			}
		}
		
		holderView.line.setLayoutParams(lp);
	}
	
	/**
	 * A non-static inner class, so its listener can read the adapter's select set, check mode,
	 * contact type and context.
	 */
	class HolderView {
		
		ViewGroup mCenterLayout;
		
		TextView mTitleText;

		TextView mSubTitleText;

		View line;

		ImageView mIcon;

		ImageView mArrowImg;
		
		ImageView mLoginTypeImg;

		Button mBtn;
		
		CheckBox checkBox;
		
		NewDepartSubNodeItem item = null;
		
		/**
		 * One listener per holder, attached to both the row and its check box in check mode.
		 */
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Does nothing when no item is bound or no select set was given, even when check
				// mode is off.
				if (item != null && mSelectSet != null) {
					switch (item.type) {
					case NewDepartSubNodeItem.DEPART_TYPE:
						// A department click asks listeners to open that department by id and
						// title.
						EventBus.getDefault().post(new NextDepartEvent(item.departid, item.getNodeTitle()));
						break;
					case NewDepartSubNodeItem.MEMBER_TYPE:
						// Stays true only when check mode is off. In that case the click opens a
						// chat instead of toggling selection.
						boolean couldNotOpen = true;
						if (isCheckModule) {
							if (item != null && mSelectSet != null) {
								SelectMemberItem selectMemberItem;
								// In type 3, the item carries the cached mobile and the item's
								// name when a mobile exists, or simbaid when the user is cached
								// without one.
								if (mShowContactType == 3) {
									UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(item.userid);
									if (user != null && !TextUtil.isEmpty(user.mobile)) {
										selectMemberItem = SelectMemberItem.createUserMember(item.userid, user.mobile, item.name);
									}else if (user != null) {
										selectMemberItem = SelectMemberItem.createUserMember(item.userid, user.simbaid);
									}else {
										selectMemberItem = SelectMemberItem.createUserMember(item.userid);
									}
								}else {
									selectMemberItem = SelectMemberItem.createUserMember(item.userid);
								}
								
								int status = mSelectSet.contains(selectMemberItem);
								
								// Status 0 adds the member. If add returns false, the box and
								// events are left alone. Status 1 removes the member and unchecks
								// the box. Other statuses change nothing, and no chat opens
								// either.
								switch (status) {
									case 0: //未选中
										boolean succee = mSelectSet.add(selectMemberItem);
										if (succee) {
											checkBox.setChecked(true);
											checkBox.setEnabled(true);
											EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
										}
										break;
										
									case 1: //已选中
										mSelectSet.remove(selectMemberItem);
										checkBox.setChecked(false);
										checkBox.setEnabled(true);
										EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
										break;
								}
								couldNotOpen = false;
							}
						}
						
						if(couldNotOpen)
							OpenChatActivityUtil.openChatActivityByUser(item.userid,mContext);
						
						break;
					}
				}
			}
		};
	}

}
