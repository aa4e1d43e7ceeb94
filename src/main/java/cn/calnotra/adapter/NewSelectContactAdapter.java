/*
 * Backs a contact-picking list with four row kinds (empty, subtitle, contact and title), choosing
 * the kind from each NewContactItem's type code. getView inflates or reuses a row and caches its
 * child views in a HolderView. It then fills the icon, selection checkbox and divider through
 * showImage, showCheckBox and showLine. Each holder has one click listener that acts on the row it
 * currently shows. Depending on the item's type, a click toggles membership in the shared
 * AdapterSelectSet and posts add or remove events on EventBus, calls the SingleClickListener, or
 * posts a navigation event.
 */
package cn.calnotra.adapter;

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
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.bean.NewContactItem;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.Contact;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人
 */
public class NewSelectContactAdapter extends BaseAdapter{
    /**
     * The adapter's own copy of the rows, filled by setList. It stays null until setList is first
     * called, and getCount treats that as zero rows.
     */
    private List<NewContactItem> mList = null;
    private Context mContext;
    /**
     * When true, rows of type 8 and 12 show a checkbox, and clicking them toggles selection
     * instead of calling the single-click listener.
     */
    private boolean isCheckModule = false;
    /**
     * Converted from 48dp in the constructor and used as the minimum height of type-3 rows that
     * have no subtitle.
     */
    private int minHeight = 0;
    /**
     * Converted from 52dp in the constructor and used as the minimum height of every other bound
     * row.
     */
    private int maxHeight = 0;
    private SingleClickListener mSingleClickListener;
    /**
     * Selection set shared with the caller. The click handler reads contains() as 0 for not
     * selected, 1 for selected and removable, and 2 for selected and fixed.
     */
    private AdapterSelectSet<SelectMemberItem> mSelectSet;
	
	 public NewSelectContactAdapter(Context context){
         this.mContext = context;
         minHeight = UIUtils.dp2px(context, 48);
         maxHeight = UIUtils.dp2px(context, 52);
	     }
	 
	 public void setSingleClickListener(SingleClickListener listener){
		 mSingleClickListener = listener;
	 }
	 
	 public void setAdpaterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet){
		 mSelectSet = selectSet;
	 }
	 
	 public void setIsCheckModule(boolean module){
		 isCheckModule = module ;
	 }
	 
	 /**
	  * Keeps one list object and copies the entries into it, so later changes to the caller's list
	  * are not seen. A null argument leaves the adapter empty. notifyDataSetChanged is not called
	  * here, so the caller must refresh the view.
	  */
	 public void setList(List<NewContactItem> list){
		 if(mList != null){
			 mList.clear();
		 }else{
			 mList = new ArrayList<NewContactItem>();
		 }
		 if(list != null){
			 mList.addAll(list);
		 }
	 }
	 
	 @Override
	 public int getCount() {
		 return mList == null ? 0: mList.size();
	 }

	 @Override
	 public Object getItem(int position) {
		 // Needs setList to have run and a position in range, because the list is read without any
		 // check.
		 return mList.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
		 // Every row reports id 0, so the list has no distinct item ids to rely on.
		 return 0;
     }
	 
	 // view types: 0 empty row, 1 subtitle row, 2 contact row, 3 title row
	 @Override
	    public int getItemViewType(int position) {
		 // Maps item.type to a view type: 9 gives 3 (title), 3 gives 1 (subtitle) and 1 gives 0
		 // (empty). Any other code, such as 8 or 12, gives 2 (contact), and a null item gives 0.
		 NewContactItem item = mList.get(position);
		 int count = 0;
		 if(item != null){
			 switch (item.type){	
	            case 9:
	            	count = 3;
	                break;	
	            case 3:
	            	count = 1;
	                break;	
	            case 1:
	            	count = 0;
	                break; 
	            default:
	            	count = 2;
	                break;  
             }
		 }else{
			 count = 0;
		 }
		 return count;
     }
	 
	 @Override
	 public int getViewTypeCount() {
		 // Must cover the four values 0 to 3 that getItemViewType returns, because ListView keeps
		 // a separate recycle pool for each type.
		 return 4;
	    }
	    
	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
		 
		 HolderView holderView = null;
		 // ListView only hands back a convertView of the same view type, so a reused view always
		 // holds the matching layout and HolderView tag.
		 int currentItemType = getItemViewType(position);
		 
		 switch (currentItemType){	
	        case 0:
				// Empty rows are inflated fresh on every call and returned without data or a
				// holder, so any recycled view is ignored.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_empty_item, parent, false);
				return convertView;	            		 
		 
	        case 1:
	        	// Subtitle rows build their holder only when a view is first inflated, and store
	        	// it as the view's tag for reuse.
	        	if(convertView == null){
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_subtitle_item, parent, false);
                 holderView = new HolderView();
                 holderView.mSubTitleText = (TextView)convertView.findViewById(R.id.text_subtitle);
                 holderView.mTitleText = (TextView)convertView.findViewById(R.id.text_title);
                 holderView.line = convertView.findViewById(R.id.line);
                 holderView.mArrowImg =  (ImageView)convertView.findViewById(R.id.icon_arrow);
                 holderView.mBtn = (Button)convertView.findViewById(R.id.btn_right);
                 holderView.mFaceImage = (ImageView)convertView.findViewById(R.id.icon);
                 holderView.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                 holderView.rootLayout = (ViewGroup)convertView.findViewById(R.id.root_layout);
	        	 // At inflation the row click is wired only when selection mode or a single-click
	        	 // listener is active. The checks after the switch repeat this on every bind.
	        	 if(isCheckModule || mSingleClickListener != null){
	        		 convertView.setOnClickListener(holderView.mOnClickListener);
	        	 }
                 convertView.setTag(holderView);  
	          }else{
                 holderView = (HolderView) convertView.getTag();
	          }  
	            break;	
	        case 2:	  
	        	  if(convertView == null){
                      convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_item, parent, false);
                      holderView = new HolderView();
                      holderView.mSubTitleText = (TextView)convertView.findViewById(R.id.text_subtitle);
                      holderView.mTitleText = (TextView)convertView.findViewById(R.id.text_title);
                      holderView.line = convertView.findViewById(R.id.line);
                      holderView.mArrowImg =  (ImageView)convertView.findViewById(R.id.icon_arrow);
                      holderView.mBtn = (Button)convertView.findViewById(R.id.btn_right);
                      holderView.mFaceImage = (ImageView)convertView.findViewById(R.id.icon);
                      holderView.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                      holderView.rootLayout = (ViewGroup)convertView.findViewById(R.id.root_layout);
                      convertView.setTag(holderView);  
	        	  }else{
                      holderView = (HolderView) convertView.getTag();
	        	  }
	        	  break;
	        case 3:
				// Title rows, like empty rows, are always inflated anew and carry no bound data.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_title_item, parent, false);
				return convertView;
	        }
		 
		 // The checkbox also routes to the holder listener, so tapping either the checkbox or the
		 // row toggles selection the same way.
		 if(isCheckModule){
			 convertView.setOnClickListener(holderView.mOnClickListener);
			 holderView.checkBox.setOnClickListener(holderView.mOnClickListener);
		 }
		 
		 if(mSingleClickListener != null){
			 convertView.setOnClickListener(holderView.mOnClickListener);
		 }

		 NewContactItem item = mList.get(position);
		 if(item != null){
			 
			 holderView.mTitleText.setText(item.title);
			 // Points the holder, and so its shared click listener, at this position's item. A
			 // recycled view then acts on the row it now shows, not on the one it was first built
			 // for.
			 holderView.setContact(item);
			 
			 // Row height example: with a subtitle the row gets at least 52dp. Without one, a
			 // type-3 row gets 48dp and any other row keeps 52dp.
			 if(!TextUtil.isEmpty(item.subtitle)){
				  holderView.mSubTitleText.setText(item.subtitle);
				  holderView.mSubTitleText.setVisibility(View.VISIBLE);
				  if(holderView.rootLayout != null){
					  holderView.rootLayout.setMinimumHeight(maxHeight);
				  }
			 }else{
				  holderView.mSubTitleText.setVisibility(View.GONE);
				  if(holderView.rootLayout != null){
					  if(item.type == 3){
						  holderView.rootLayout.setMinimumHeight(minHeight); 
					  }else{
						  holderView.rootLayout.setMinimumHeight(maxHeight);
					  }
				  }
			 }
			 showImage(holderView,item);
			 showCheckBox(holderView,item);
			 // showLine needs the position so it can look at the view type of the following row.
			 showLine(holderView,position);
		 }

		 return convertView;
	}

	 /**
	  * Clears the tag and cancels any pending ImageLoader task before choosing a new image.
	  * Without this, a late load for the row's earlier item could land in the recycled view.
	  */
	 private void showImage(HolderView holderView,NewContactItem item){
		 holderView.mFaceImage.setTag(null);
		 ImageLoader.getInstance().cancelDisplayTask(holderView.mFaceImage);  
		 // Type 12 uses the conference contact's head image and type 8 the chat contact's icon.
		 // Types 1 and 3 leave the image view unchanged. Type 2 and all other types show
		 // iconResid, hide the right button and show the arrow.
		 switch (item.type){			 
		 case 12:
			 showConfenerceContactImage(holderView,item.mConferenceContact);
			 break;
		 case 8:
			 displayImage(holderView.mFaceImage, item.mChatContact);
			 break;
		 case 1:
		 case 3:
			 break;
		case 2:
			holderView.mFaceImage.setImageResource(item.iconResid);
			SimbaImageLoader.displayLocalIcon(holderView.mFaceImage, item.iconResid);
			holderView.mBtn.setVisibility(View.GONE);
			holderView.mArrowImg.setVisibility(View.VISIBLE);
			break;	
		 default:
			 holderView.mFaceImage.setImageResource(item.iconResid);
			 holderView.mBtn.setVisibility(View.GONE);
			 holderView.mArrowImg.setVisibility(View.VISIBLE);
			 break;
		 }
	 }
	 
	 /**
	  * Contacts flagged by isSimbaNumber get their user avatar directly. Otherwise, if
	  * TmCommonCache accepts the phone number, the user id is looked up from the number parsed as
	  * an Integer and written back into the Contact before the avatar is shown. Everyone else gets
	  * a text drawable built from their name.
	  */
	 private void showConfenerceContactImage(HolderView holderView,Contact contact){
		 if(contact.isSimbaNumber()){
			 setSimbaHeadImage(contact,holderView.mFaceImage);
		 }else if(TmCommonCache.isSimbaNumber(contact.getPhoneNum())){
			 contact.setUserid(UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(contact.getPhoneNum())));
			 setSimbaHeadImage(contact,holderView.mFaceImage);
			 
		 }else{
			 setColorHeadImage(contact,holderView.mFaceImage);
		 }
	 }
	 
	 private void setColorHeadImage(Contact contact , ImageView headImage){
		  SimbaImageLoader.displayTextDrawable(headImage, contact.getName(), SimbaApplication.headerOptions);
	 }
	 
	 
	 private void setSimbaHeadImage(Contact contact , ImageView headImage){
		  SimbaImageLoader.displayUnGrayImage(headImage, contact.getUserid());
	 }
	 
	 /**
	  * Picks the icon from the chat contact's type. A null contact returns at once, leaving the
	  * view as showImage left it.
	  */
	 public void displayImage(ImageView imageView,ChatContactBean contact){
		 
		 if(contact == null){
			 return;
		 }
		 
		 SimbaImageLoader.clearImageTag(imageView);	
		 switch (contact.type){
		 
			case 3:
				// discussion
				GroupBean bean = GroupCacheManager.getInstance().getGroup(contact.sessionId);
				int pic = 0;
				if(bean == null || bean.gid == 0){
					ChatContactData.getInstance().removeContact(contact);			
    				DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(contact.sessionId, 0, 3);
				}else{
					pic = bean.gid;
				}
				DiscussionImageHelper.displayDiscussionImage(imageView, pic);
				break;
				
			 case 1:
				 SimbaImageLoader.displayImage(imageView,contact.getSessionId());
					break;
				 
			 case 2:	
				 // group
				 GroupBean group = GroupCacheManager.getInstance().getGroup(contact.sessionId);
				 // A group that cannot be resolved gets the default system icon (0) and is removed
				 // and hidden in the same way as a missing discussion.
				 if(group == null || group.gid == 0){	
					 SimbaImageLoader.displayGroupSystemIcon(imageView,0);
					 ChatContactData.getInstance().removeContact(contact);
					 DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(contact.sessionId, 0, 3);
				 }else{
					 SimbaImageLoader.displayGroupSystemIcon(imageView,group.pic);
				 }
					break;
					
			 case 7:
				 // The device icon follows the first device's login type. With no device list, or
				 // an empty one, login type 1 is used.
				 if(contact.getMyDevices() != null && contact.getMyDevices().size()>0){
						MyDeviceBean bean2 = contact.getMyDevices().get(0);
						SimbaImageLoader.displayMyDeviceIcon(imageView,bean2.mDeviceLoginType);
					}else{
						SimbaImageLoader.displayMyDeviceIcon(imageView,1);
					}
				 break;
					
			 case 5:
					SimbaImageLoader.displaySystemMsgIcon(imageView);
					break;
					
			 case 9:
					SimbaImageLoader.displaySystemMsgIcon(imageView);
					break;
					
			 case 4:
					SimbaImageLoader.displayDepartSystemIcon(imageView);
					break;
					
			 case 6:
				   SimbaImageLoader.displayNoticeMsgIcon(imageView);
					break;
					
			 default:
					break;	
			}
	 }
	 
	 /**
	  * Checkboxes appear only in check mode and only for types 8 and 12. Their state comes from
	  * mSelectSet.contains and is passed to AdapterSelectSet.setCheckBoxStatus. If the set or the
	  * contact is missing, the box is shown but keeps its earlier state.
	  */
	 private void showCheckBox(HolderView holderView,NewContactItem item){
		 if(holderView.checkBox != null){
			 if(isCheckModule){
				 switch (item.type){
				 
				 case 8:
					 holderView.checkBox.setVisibility(View.VISIBLE);
					 if(mSelectSet != null && item.mChatContact != null){
						 ChatContactBean user = item.mChatContact;
						 int selectedStatus = mSelectSet.contains(SelectMemberItem.obtainUserMember(user.sessionId));
						 AdapterSelectSet.setCheckBoxStatus(holderView.checkBox, selectedStatus);
					 }
					 break;
					 
				 case 12:
					 holderView.checkBox.setVisibility(View.VISIBLE);
					 if(mSelectSet != null && item.mConferenceContact != null){
						 int selectedStatus = mSelectSet.contains(SelectMemberItem.obtainContact(item.mConferenceContact));
						 AdapterSelectSet.setCheckBoxStatus(holderView.checkBox, selectedStatus);
					 }
					 break;
					 
				 default:
					 holderView.checkBox.setVisibility(View.GONE);
						break;	
				 }
			 }else{
				 holderView.checkBox.setVisibility(View.GONE);
			 }
		 }
	 }
	 
	 /**
	  * The divider spans the full width on the last row and on any row followed by an empty row.
	  * Elsewhere it aligns with layout_center. Example with rows [contact, contact, empty]: row 0
	  * is inset, and rows 1 and 2 are full width.
	  */
	 private void showLine(HolderView holderView,int position){
		if(holderView != null && holderView.line != null){
			
			// Changes the divider's existing RelativeLayout params in place. Clearing the opposite
			// rule with 0 keeps the two alignments from stacking up across reuses.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holderView.line.getLayoutParams();
			if(position == getCount()-1){
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
			}else{
				int nextItemViewType = getItemViewType(position+1);
				if(nextItemViewType != 0){
					lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.layout_center);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					holderView.line.setLayoutParams(lp);
				}else{
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
				}
			}
		}
	}
	
	@Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
    
    /**
     * An inner, non-static class, so its listener can reach the adapter's mSelectSet and
     * mSingleClickListener.
     */
    class HolderView{
    	
    	NewContactItem item;
    	ChatContactBean contact;
    	public void setContact(NewContactItem item){
    		this.item = item;
    		contact = item.mChatContact; 
    	}
    	
    	View line;
    	TextView mTitleText;
    	ImageView mFaceImage;
    	TextView  mSubTitleText ;
    	ImageView mArrowImg;
    	Button mBtn;
    	CheckBox checkBox;
    	/**
    	 * May be null for a layout without root_layout, so callers check before setting its
    	 * height.
    	 */
    	ViewGroup rootLayout;

    	/**
    	 * Built once per holder, but it reads item and contact when clicked, so it follows
    	 * whatever setContact last bound.
    	 */
    	View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (item.type){
				case 8:
					// Only chat contacts of type 1 can be toggled, and only when a select set
					// exists. Any other contact is sent to the SingleClickListener with its type,
					// sessionId, ccuserid and name.
					if(contact != null && NewSelectContactAdapter.this.mSelectSet != null && contact.type == 1){
						SelectMemberItem selectMemberItem = SelectMemberItem.createUserMember(contact.sessionId);
						int selectedStatus = NewSelectContactAdapter.this.mSelectSet.contains(selectMemberItem);
						switch (selectedStatus) {
						case 0:
				        	   //未被选中
				        	   checkBox.setChecked(true);
				        	   checkBox.setEnabled(true);
				        	   // ADD_EVENT is posted only when add reports success, so a refused
				        	   // add changes nothing but the checkbox.
				        	   boolean succee = NewSelectContactAdapter.this.mSelectSet.add(selectMemberItem);
				        	   if(succee){
				        		   EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
				        	   }
				        	   break;

				           case 1:
				        	   //被选中，可移除
				        	   NewSelectContactAdapter.this.mSelectSet.remove(selectMemberItem);
				        	   checkBox.setEnabled(true);
				        	   checkBox.setChecked(false);
				        	   EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
				        	   break;
				        	   
				           case 2:
				        	   //被选中，不可移除
				        	   break;
						}
					}else{
						if(mSingleClickListener!=null && contact != null){
							mSingleClickListener.onSingleClick(contact.type, contact.sessionId, contact.ccuserid,contact.getContactName());
						}
					}
					break;
                case 12:
                	Contact memberContact = item.mConferenceContact;
					// Conference contacts follow the same 0/1/2 toggle rules, keyed by
					// SelectMemberItem.createContact, but without the contact-type check.
					if(memberContact != null && NewSelectContactAdapter.this.mSelectSet != null){
						SelectMemberItem selectMemberItem = SelectMemberItem.createContact(memberContact);
						int selectedStatus = NewSelectContactAdapter.this.mSelectSet.contains(selectMemberItem);
						switch (selectedStatus) {
						case 0:
				        	   //未被选中
				        	   checkBox.setChecked(true);
				        	   boolean succee = NewSelectContactAdapter.this.mSelectSet.add(selectMemberItem);
				        	   if(succee){
				        		   EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
				        	   }
				        	   break;

				           case 1:
				        	   //被选中，可移除
				        	   NewSelectContactAdapter.this.mSelectSet.remove(selectMemberItem);
				        	   checkBox.setChecked(false);
				        	   EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
				        	   break;
				        	   
				           case 2:
				        	   //被选中，不可移除
				        	   break;
						}
					}
					break;
                case 3:
                	// UNIT is one shared object, so the departid written here stays on it after
                	// posting. The type-2 branch resets it to 0 before posting its own event.
                	EventConstant.SelectContactEvent evnet = EventConstant.SelectContactEvent.UNIT;
                	evnet.departid = item.departid;
                	EventBus.getDefault().post(evnet);
						break;
                case 2:
                	EventConstant.SelectContactEvent unitEvent = EventConstant.SelectContactEvent.UNIT;
                	unitEvent.departid = 0;
                	EventBus.getDefault().post(unitEvent);
						break;
                // These types each post a fixed navigation event. Type codes not listed here do
                // nothing on click.
                case 4:
                	EventBus.getDefault().post(EventConstant.SelectContactEvent.FRIENDS);
						break;
                case 5:
                	EventBus.getDefault().post(EventConstant.SelectContactEvent.GROUPS);
						break;
                case 6:
                	EventBus.getDefault().post(EventConstant.SelectContactEvent.DISCUSSIONS);
						break;
                case 7:
                	EventBus.getDefault().post(EventConstant.SelectContactEvent.PHONECONTACT);
						break;
                case 10:
                	EventBus.getDefault().post(EventConstant.SelectContactEvent.MANUAL_INPUT);
						break;
                case 11:
                	EventBus.getDefault().post(EventConstant.SelectContactEvent.CONFERENCE_HISTORY);
						break;
				}
			}
    	};
    }
}
