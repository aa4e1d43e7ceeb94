package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the recent chat list. The bean's type code decides the view type, icon, unread
 * badge, last-message text and click target for each row.
 */
public class ChatContactAdapter extends BaseAdapter implements View.OnClickListener{
	 private List<ChatContactBean> mList = null;
	 private Context mContext = null;
	 private LayoutInflater inflate = null;
	
	/**
	 * inflate stays null when context is null. getCount then returns 0, so getView is never called
	 * without an inflater.
	 */
	public ChatContactAdapter(Context context){
		mContext = context;
		if( mContext != null ){
			inflate = LayoutInflater.from(mContext);
		}
	}
	
	/**
	 * Copies the entries into the adapter's own list, and a null list just empties it. This does
	 * not call notifyDataSetChanged.
	 */
	public void setList(List<ChatContactBean> list){
		if( mList == null ){
			mList = new ArrayList<ChatContactBean>();
		}else{
			mList.clear();
		}
		if( list != null )
		mList.addAll(list);
	}
	
	@Override
	public int getCount() {
		return ( mList != null && mContext != null )?mList.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		ChatContactBean ccb = null;
		if ( mList != null){
			// A negative position is clamped to the first item. A position past the end returns
			// null.
			if( arg0 < 0 ){
				arg0 = 0;
			}
			if( arg0 < mList.size() ){
				ccb = mList.get(arg0);
			}
		}
		return ccb;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public int getViewTypeCount(){
		// Must stay above the largest value getItemViewType returns, which is 4.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = 0;

		if (mList != null && position < mList.size()) {
			ChatContactBean data = mList.get(position);
			// Mapping: 7→3; 5, 6, 9→2; 8→4; any other code gives 1 if set on top, else 0. The
			// network row has its own type so its layout, which has no HolderView tag, is never
			// handed to the standard branch as convertView.
			switch (data.type) {
			case 7:
				type = 3;
				break;
			case 6:
				type = 2;
				break;
			case 9:
				type = 2;
				break;
			case 5:
				type = 2;
				break;
			case 8:
				type = 4;
				break;
			default:
				if (data.isSetTop()) {
					type = 1;
				} else {
					type = 0;
				}
				break;
			}
		}
		return type;
	}
	
	public void removeItem(int position) {
		// Out-of-range positions are ignored. The caller must notify the list afterwards.
		if (mList != null && position>=0 && position < mList.size()){
			mList.remove(position);
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		int type = getItemViewType(position);
		
		if( type == 4){
			// The network row is inflated on every call and convertView is not reused.
			view = inflate.inflate(R.layout.adapter_chatcontact_network_item, null);
		}else{
			HolderView hv = null;
			if(view == null){
				view = inflate.inflate(R.layout.adapter_chatcontact_item, null);	

				hv = new HolderView();
				hv.imageView = (ImageView) view
						.findViewById(R.id.adapter_chatcontact_item_img_icon);
				hv.loginType = (ImageView) view
						.findViewById(R.id.adapter_chatcontact_item_img_logintype);
				hv.nameText = (TextView) view
						.findViewById(R.id.adapter_chatcontact_item_text_name);	
				hv.msgCountText = (TextView) view
						.findViewById(R.id.adapter_chatcontact_item_text_count);
				hv.msgContentText = (TextView) view
						.findViewById(R.id.adapter_chatcontact_item_text_msgcontent);
				hv.timeText = (TextView) view
						.findViewById(R.id.adapter_chatcontact_item_text_time);
				hv.frontView = (ViewGroup)view.findViewById(R.id.front);
				
				// One listener serves all rows. onClick reads the bean from the icon's tag, which
				// getView sets for each position.
				hv.imageView.setOnClickListener(this);
				view.setTag(hv);
			}else{	
				hv = (HolderView) view.getTag();
			}
			
			// A position past the list only resets the background. The other fields keep their
			// recycled content.
			if (mList == null || position >= mList.size()) {
				hv.frontView.setBackgroundResource(R.drawable.list_item_bg);
				return view;
			}

			ChatContactBean bean = mList.get(position);
			hv.nameText.setText(TextUtil.getFliteStr(bean.getContactName()));// 设置用户姓名
			hv.imageView.setTag(bean);
			displayImage(hv.imageView,bean);
			//获取对应的信息条数，并显示
			displayMsgCount(hv.msgCountText,bean);
			displayLoginType(hv.loginType,bean);
			displayLastMsg(hv.msgContentText, hv.timeText, hv.imageView, bean);
			
			if (bean.isSetTop()) {
				hv.frontView.setBackgroundResource(R.drawable.list_item_settop_bg);
			}else{
				hv.frontView.setBackgroundResource(R.drawable.list_item_bg);
			}
		}
		
		return view;
	}
	
	/**
	 * Only type 1 shows a login-mode image. Other rows use INVISIBLE, so the layout keeps the
	 * space.
	 */
	public void displayLoginType(ImageView loginTypeImg,ChatContactBean ccb){
		if( ccb.type == 1){
			SimbaImageLoader.displayLoginModeImage(loginTypeImg, ccb.sessionId);
		}else{
			loginTypeImg.setVisibility(View.INVISIBLE);
		}
	}
	
	class HolderView{
		ImageView imageView;
		ImageView loginType;
		TextView nameText;
		TextView msgCountText;
		TextView msgContentText;
		TextView timeText;
		ViewGroup frontView;
	}

	@Override
	public void onClick(View view) {
		// Only the icon view is handled. Type codes without a case do nothing.
		if (view.getTag() == null || !(view.getTag() instanceof ChatContactBean)) {
			return;
		}
		
		ChatContactBean bean = (ChatContactBean) view.getTag();
		switch (view.getId()) {
			case R.id.adapter_chatcontact_item_img_icon:				
				switch (bean.type) {
				case 1:
					ActivityUtil.toUserInfoActivity(mContext, bean.getSessionId());
					break;
				case 2:
					ActivityUtil.toGroupInfoActivity(mContext, bean.getSessionId());
					break;
				case 3:
					ActivityUtil.toDiscussionActivity(mContext, bean.getSessionId());
					break;
				case 4:
					OpenChatActivityUtil.openChatActivityByDepart(bean.sessionId, bean.ccuserid, bean.getContactName(), mContext);
					break;
				case 5:
					ActivityUtil.toSysMsgActivity(mContext);
					break;
				case 6:
					ActivityUtil.toNoticeListActivity(mContext, true);
					break;
				case 7:
					OpenChatActivityUtil.openChatActivityByContact(bean, mContext, mContext.getString(R.string.dialog));
					break;
				case 8:
					ActivityUtil.toSettings(mContext);
					break;
				case 9:
					ActivityUtil.toPushMsgListActivity(mContext, bean.contactName);
					break;
				}
				break;
		}
	}
	
	public void displayMsgCount(TextView contentView,ChatContactBean bean){
		if( bean == null){
			return;
		}
		
		contentView.setVisibility(View.VISIBLE);
		int msgNum = 0;
		
		switch (bean.type) {
		case 1:
			msgNum = MsgQueue.getInstance().getUserMsgCount(bean.getSessionId());
			break;
		case 2:
			msgNum = MsgQueue.getInstance().getGroupMsgCount(bean.getSessionId());
			break;
		case 3:
			msgNum = MsgQueue.getInstance().getGroupMsgCount(bean.getSessionId());
			break;
		case 4:
			msgNum = MsgQueue.getInstance().getDepartMsgCount(bean.getSessionId(), bean.ccuserid);
			contentView.setVisibility(View.INVISIBLE);
			break;
		case 5:
			msgNum = MsgQueue.getInstance().getSysMsgCount();
			break;
		case 6:
			msgNum = MsgQueue.getInstance().getNoticeMsgCount();
			break;
		case 7:
			msgNum = MsgQueue.getInstance().getMyDeviceMsgCount();
			break;
		case 9:
			msgNum = MsgQueue.getInstance().getPushMsgCount(bean.contactName);
			break;
		default:
			break;
		}
		
		// Visibility for every type is decided here, which overrides the INVISIBLE set for type 4.
		// Zero hides the badge; 3 unread shows "3".
		if(msgNum == 0){
			contentView.setVisibility(View.INVISIBLE);
		}else{
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(msgNum+"");
		}
	}

	/**
	 * The cached message may be null or of another class than the row expects, so each branch
	 * checks before using it.
	 */
	public void displayLastMsg(TextView contentText,TextView timeText,ImageView headerImg,ChatContactBean bean){

		// Tags the text view with the bean this row currently shows.
		contentText.setTag(bean);

		MessageBean mb = LastMsgCacheManager.getInstance().getLastMsg(bean,
				getSimpleLoadLastMsgListener(contentText, timeText, headerImg, bean));

		if (bean.type == 5) {
			if (mb != null && mb instanceof SysMsgBean) {
				SysMsgBean sysmsg = (SysMsgBean) mb;
				timeText.setText(sysmsg.getTime());
				contentText.setText(sysmsg.getContent());
				contentText.setVisibility(View.VISIBLE);
			} else {
				setEmptyContent(contentText, timeText);
			}

		} else if (bean.type == 7) {
			// A null mb passes the cast. This type shows a fixed prompt instead of the empty
			// state.
			SimbaChatMessage chatMsg = (SimbaChatMessage) mb;
			if (mb != null) {
				contentText.setText(chatMsg.getLastMsgContent());
				timeText.setText(chatMsg.getLastTime());
				contentText.setVisibility(View.VISIBLE);
			} else {
				timeText.setText("");
				contentText.setText("你现在可以给我的设备发送消息了");
				contentText.setVisibility(View.VISIBLE);
			}
		} else if (bean.type == 6){
			if (mb != null && mb instanceof NoticeMsgBean) {
				NoticeMsgBean chatMsg = (NoticeMsgBean) mb;
				contentText.setText(chatMsg.title);
				timeText.setText(TimeUtils.getLastTime(chatMsg.getTime()));
				contentText.setVisibility(View.VISIBLE);
			} else {
				setEmptyContent(contentText, timeText);
			}
		} else if (bean.type == 9){
			if (mb != null && mb instanceof PushMessageBean) {
				PushMessageBean pushmsg = (PushMessageBean) mb;
				contentText.setText(pushmsg.title);
				timeText.setText(TimeUtils.getLastTime(pushmsg.getTime()));
				if(!TextUtil.isEmpty(pushmsg.msg_type_url)){
					displayPushMessage(headerImg,pushmsg.msg_type_url);
				}
				contentText.setVisibility(View.VISIBLE);
			} else {
				setEmptyContent(contentText, timeText);
			}
		}else {
			// When mb is null or not a SimbaChatMessage, neither text view is changed.
			if (mb instanceof SimbaChatMessage) {

				SimbaChatMessage chatMsg = (SimbaChatMessage) mb;
				if (mb != null) {
					contentText.setText(chatMsg.getLastMsgContent());
					timeText.setText(chatMsg.getLastTime());
					contentText.setVisibility(View.VISIBLE);
				} else {
					setEmptyContent(contentText, timeText);
				}
			}
		}
	}

	private void displayPushMessage(ImageView imageView,String url){
		// An empty url falls back to the system message icon.
		if(!TextUtil.isEmpty(url)){
			ImageLoader.getInstance().displayImage(url,imageView,SimbaImageLoader.pushMsgOptions);
		}else{
			SimbaImageLoader.displaySystemMsgIcon(imageView);
		}
	}

	public LastMsgCacheManager.LoadLastMsgListenerInterface getSimpleLoadLastMsgListener(TextView contentText,TextView timeText,ImageView headerImg,ChatContactBean bean){
		return new MyLoadLastMsgListenerInterface(contentText,timeText,headerImg,bean);
	}
	
	protected void setEmptyContent(TextView contentText,TextView timeText){
		timeText.setText("");
		contentText.setText("");
		// GONE, unlike INVISIBLE, frees the content line's space.
		contentText.setVisibility(View.GONE);
	}
	
	/**
	 * Picks the icon by type. For groups and discussions with no cache entry or gid 0, it also
	 * removes the contact and calls updateMsgIsShow, so drawing a row can change contact data.
	 */
	public void displayImage(ImageView imageView,ChatContactBean contact){

		if(contact==null) {
			return;
		}
		SimbaImageLoader.clearImageTag(imageView);
		switch (contact.type) {
		case 1:
			SimbaImageLoader.displayImage(imageView, contact.getSessionId());
			break;
		case 2:
			GroupBean mGroup = GroupCacheManager.getInstance().getGroup(contact.sessionId);
			
			//判断改群组是否已经被删除=没有缓存或者缓存的gid为0
			boolean groupdel = (mGroup == null || mGroup.gid == 0)?true:false;
			
			//群组被删除
			if(groupdel) {
				SimbaImageLoader.displayGroupSystemIcon(imageView, 0);
				
				//移除最近联系人
				ChatContactData.getInstance().removeContact(contact);
				//删除消息记录
				DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(contact.sessionId, 0, 3);
				// A group stops here with the default icon. A discussion below still draws, with
				// pic 0.
				return;
			}
			SimbaImageLoader.displayGroupSystemIcon(imageView, mGroup.pic);
			break;
		case 3:
			GroupBean mDis = GroupCacheManager.getInstance().getGroup(contact.sessionId);
			
			//判断改群组是否已经被删除=没有缓存或者缓存的gid为0
			boolean disdel = (mDis == null || mDis.gid == 0)?true:false;
			
			//群组被删除
			int pic = 0;
			if(disdel) {
				pic = 0;
				
				//移除最近联系人
				ChatContactData.getInstance().removeContact(contact);
				//删除消息记录
				DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(contact.sessionId, 0, 3);
			}else {
				// The discussion image is keyed by gid, not pic.
				pic = mDis.gid;
			}
			
			DiscussionImageHelper.displayDiscussionImage(imageView, pic);
			break;
		case 4:
			SimbaImageLoader.displayDepartSystemIcon(imageView);
			break;
		case 5:
			SimbaImageLoader.displaySystemMsgIcon(imageView);
			break;
		case 6:
			SimbaImageLoader.displayNoticeMsgIcon(imageView);
			break;
		case 7:
			//显示我的设备头像，自动处理设备上下线状态
			if(contact.getMyDevices()!=null && contact.getMyDevices().size()>0){
				MyDeviceBean bean = contact.getMyDevices().get(0);
				SimbaImageLoader.displayMyDeviceIcon(imageView,bean.mDeviceLoginType);
			}else{
				SimbaImageLoader.displayMyDeviceIcon(imageView,1);
			}	
			break;
		case 9:
			SimbaImageLoader.displaySystemMsgIcon(imageView);
			break;
		default:
			break;
		}
	
	}
}
