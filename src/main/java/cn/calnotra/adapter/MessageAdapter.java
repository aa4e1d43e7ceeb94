/*
 * Adapts a list of SimbaChatMessage objects into chat rows for an Android list view.
 * getItemViewType maps each message's mMsgType and direction (isMyTalk) to one of the view-type
 * constants. getView uses that type to either reuse the row-view object stored in a recycled row's
 * tag or build a new one. setMsgList and the shared delete callback both rerun calculatePreTime,
 * which stamps each message's mPretime with the time of the head of its two-minute group. The
 * delete callback also edits the shared CurrentChatData list, the last-message cache and the
 * contact list, then redraws.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.view.chatmsg.FromAudioTalkMsgView;
import cn.calnotra.view.chatmsg.FromImageMsgView;
import cn.calnotra.view.chatmsg.FromLocalMsgView;
import cn.calnotra.view.chatmsg.FromOfflineFileMsgView;
import cn.calnotra.view.chatmsg.FromTextMsgView;
import cn.calnotra.view.chatmsg.FromVideoMsgView;
import cn.calnotra.view.chatmsg.FromVoipMsgView;
import cn.calnotra.view.chatmsg.GuidSysMsgView;
import cn.calnotra.view.chatmsg.MsgBaseView;
import cn.calnotra.view.chatmsg.PromptMsgView;
import cn.calnotra.view.chatmsg.ToAudioTalkMsgView;
import cn.calnotra.view.chatmsg.ToImageMsgView;
import cn.calnotra.view.chatmsg.ToLocalMsgView;
import cn.calnotra.view.chatmsg.ToOfflineFileMsgView;
import cn.calnotra.view.chatmsg.ToTextMsgView;
import cn.calnotra.view.chatmsg.ToVideoMsgView;
import cn.calnotra.view.chatmsg.ToVoipMsgView;

import java.util.List;

public class MessageAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Held by reference, as passed to setMsgList, so deleteMsg's removals also shrink the caller's
	 * list.
	 */
	private List<SimbaChatMessage> mList;
	private static final String TAG = "MessageAdapter";
	
	final long TIME = 180000;//3min 3*60*1000
	
	/**
	 * Each constant is a view-type index returned by getItemViewType. Index 0 is left for
	 * positions or message types that match no case.
	 */
	static final int FROM_TEXT_MSG_VIEW_TYPE = 1;
	static final int TO_TEXT_MSG_VIEW_TYPE = 2;
	static final int FROM_IMAGE_MSG_VIEW_TYPE = 3;
	static final int TO_IMAGE_MSG_VIEW_TYPE = 4;
	static final int FROM_VOIP_MSG_VIEW_TYPE = 5;
	static final int TO_VOIP_MSG_VIEW_TYPE = 6;
	static final int FROM_LOCAL_MSG_VIEW_TYPE = 7;
	static final int TO_LOCAL_MSG_VIEW_TYPE = 8;
	
	static final int FROM_OFFLINEFILE_TEXT_MSG_VIEW_TYPE = 9;	//离线文件 接收
	static final int TO_OFFLINEFILE_TEXT_MSG_VIEW_TYPE = 10;	//离线文件 发送
	static final int FROM_AUDIOTALK_MSG_VIEW_TYPE = 11;			//语音留信息 接收
	static final int TO_AUDIOTALK_MSG_VIEW_TYPE = 12;			//语音留信息 发送
	static final int PROMPT_MSG_VIEW_TYPE = 13;					//提示消息 回馈
	static final int GUID_SYSMSG_VIEW_TYPE = 14;					//引导消息
	static final int FROM_VIDEO_MSG_VIEW_TYPE = 15;					//视频聊天收到
	static final int TO_VIDEO_MSG_VIEW_TYPE = 16;					//视频聊天发送
	

	/**
	 * Only the context is kept; mList stays null until setMsgList, so getCount reports 0 until
	 * then.
	 */
	public MessageAdapter(Context context, int mode)
	{
		mContext = context;
	}
	
	public List<SimbaChatMessage> getList(){
		return mList;
	}

	@Override
	public int getViewTypeCount()
	{
		// Type values run from 0 to 16, and the list view requires every type to be below this
		// count, so 17 covers them all.
		return 17;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Stays 0 when the position is out of range or mMsgType hits no case below.
		int itemType = 0;
		
		Object obj = getItem(position);
		if(obj != null)
		{
			SimbaChatMessage msg = (SimbaChatMessage)obj;
			
			// Most message types split into a sent (To) and a received (From) row by isMyTalk; for
			// example mMsgType 2 with isMyTalk false gives FROM_IMAGE_MSG_VIEW_TYPE, which is 3.
			switch (msg.mMsgType)
			{
				case 1:
				{
					itemType = msg.isMyTalk() ? TO_TEXT_MSG_VIEW_TYPE : FROM_TEXT_MSG_VIEW_TYPE;
				}
				break;
				case 2:
				{
					itemType = msg.isMyTalk() ? TO_IMAGE_MSG_VIEW_TYPE : FROM_IMAGE_MSG_VIEW_TYPE;
				}
				break;
				// Message types 5 and 10 share the same VoIP rows.
				case 5:
				case 10:
				{
					itemType = msg.isMyTalk() ? TO_VOIP_MSG_VIEW_TYPE : FROM_VOIP_MSG_VIEW_TYPE;
				}
				break;
				case 7:
				{
					itemType = msg.isMyTalk() ? TO_OFFLINEFILE_TEXT_MSG_VIEW_TYPE : FROM_OFFLINEFILE_TEXT_MSG_VIEW_TYPE;
				}
				break;
				case 3:
				{
					itemType =msg.isMyTalk() ? TO_AUDIOTALK_MSG_VIEW_TYPE : FROM_AUDIOTALK_MSG_VIEW_TYPE;
				}
				break;
				case 4:
				{
					itemType =msg.isMyTalk() ? TO_LOCAL_MSG_VIEW_TYPE : FROM_LOCAL_MSG_VIEW_TYPE;
				}
				break;
				// Prompt messages have a single row type whatever their direction.
				case 6:
				{
					itemType = PROMPT_MSG_VIEW_TYPE;
				}
				break;
				case 9:
				{
					itemType =msg.isMyTalk() ? TO_VIDEO_MSG_VIEW_TYPE : FROM_VIDEO_MSG_VIEW_TYPE;
				}
				break;	
				// Message types 8 and 11 both use the guide row.
				case 8:
				case 11:
				{
					itemType = GUID_SYSMSG_VIEW_TYPE;
				}
				break;
			}
			
		}
		return itemType;
	}

	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		
		{
			// Returns null instead of throwing for out-of-range positions; getItemViewType and
			// getView both test for null.
			return (mList != null && position < mList.size() && position >= 0) ? mList.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it shifts for later rows whenever a message is deleted.
		return position;
	}
	
	/**
	 * One listener is handed to every row view this adapter creates, letting a row delete its own
	 * message or request a redraw.
	 */
	private MsgBaseView.MessageOperationListener operationListener = new MsgBaseView.MessageOperationListener() {
		
		@Override
		public void deleteMsg(SimbaChatMessage msg) {
			
			// The contains check turns a second delete of the same message into a no-op.
			if(msg != null && mList != null && mList.contains(msg)) {
				mList.remove(msg);
				// The same message is also removed from the CurrentChatData list when it is
				// present there.
				if(CurrentChatData.getInstance().mList != null && CurrentChatData.getInstance().mList.indexOf(msg) != -1)
					CurrentChatData.getInstance().mList.remove(msg);
				
				// Once the conversation is empty, its cached last message and its contact entry
				// are dropped.
				if(mList.size() == 0) {
					LastMsgCacheManager.getInstance().clear(msg.getContact());
					ChatContactData.getInstance().removeContact(msg.getContact());
				}
				
				// Regrouping must run before the redraw: the deleted message may have headed a
				// group, and later messages' mPretime would still point at its time.
				calculatePreTime();
				notifyDataSetChanged();
			}
			
		}
		
		@Override
		public void refreshData() {
			
			notifyDataSetChanged();
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A null item skips the switch, and convertView is returned as it was passed in.
		Object obj = getItem(position);
		if(obj != null)
		{
			SimbaChatMessage msg = (SimbaChatMessage)obj;
			int viewType = getItemViewType(position);
			switch (viewType)
			{
				case FROM_TEXT_MSG_VIEW_TYPE:
				{
					
					// A recycled row is reused only if its tag under this id holds a
					// FromTextMsgView. Otherwise a new FromTextMsgView builds the row from
					// convertView and the message. The same pattern repeats for every row type
					// below, each with its own tag id and class.
					if(convertView == null || (convertView.getTag(R.id.from_msg_text) == null)
							|| !(convertView.getTag(R.id.from_msg_text) instanceof FromTextMsgView))
					{
						FromTextMsgView mFromTextMsgView = new FromTextMsgView(mContext,operationListener);
						convertView = mFromTextMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						FromTextMsgView mFromTextMsgView = (FromTextMsgView) convertView.getTag(R.id.from_msg_text);
						mFromTextMsgView.initComponentValue(position, msg);
					}
				}
				break;
				case FROM_IMAGE_MSG_VIEW_TYPE:
				{
					// Image rows always get a new view object, which is given convertView and the
					// message to produce the row.
					FromImageMsgView mFromImageMsgView = new FromImageMsgView(mContext,operationListener);
					convertView = mFromImageMsgView.getView(position, convertView, parent, msg);
				}
				break;
				case FROM_OFFLINEFILE_TEXT_MSG_VIEW_TYPE:
				{
					if(convertView == null || (convertView.getTag(R.id.from_msg_offlinefile) == null)
							|| !(convertView.getTag(R.id.from_msg_offlinefile) instanceof FromOfflineFileMsgView))
					{
						FromOfflineFileMsgView mFromOfflineFileMsgView = new FromOfflineFileMsgView(mContext,operationListener);
						convertView = mFromOfflineFileMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						FromOfflineFileMsgView mFromOfflineFileMsgView = (FromOfflineFileMsgView) convertView.getTag(R.id.from_msg_offlinefile);
						mFromOfflineFileMsgView.initComponentValue(position, msg);
					}
				}
				break;
				case FROM_VOIP_MSG_VIEW_TYPE:
				{
					if(convertView == null || (convertView.getTag(R.id.from_msg_voip) == null) 
							|| !(convertView.getTag(R.id.from_msg_voip) instanceof FromVoipMsgView))
					{
						FromVoipMsgView mFromVoipMsgView = new FromVoipMsgView(mContext,operationListener);
						convertView = mFromVoipMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						FromVoipMsgView mFromVoipMsgView = (FromVoipMsgView) convertView.getTag(R.id.from_msg_voip);
						mFromVoipMsgView.initComponentValue(position, msg);
					}

				}
				break;

				case FROM_AUDIOTALK_MSG_VIEW_TYPE://留语音信息类型
				{
					
					if(convertView == null || (convertView.getTag(R.id.from_msg_audiotalk) == null)
							|| !(convertView.getTag(R.id.from_msg_audiotalk) instanceof FromAudioTalkMsgView))
					{
						FromAudioTalkMsgView mFromAudioTalkMsgView = new FromAudioTalkMsgView(mContext,operationListener);
						convertView = mFromAudioTalkMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						FromAudioTalkMsgView mFromAudioTalkMsgView = (FromAudioTalkMsgView) convertView.getTag(R.id.from_msg_audiotalk);
						mFromAudioTalkMsgView.initComponentValue(position, msg);
					}
				}
				break;

				case FROM_LOCAL_MSG_VIEW_TYPE:
				{
					
					if(convertView == null || (convertView.getTag(R.id.from_msg_local) == null)
							|| !(convertView.getTag(R.id.from_msg_local) instanceof FromLocalMsgView))
					{
						FromLocalMsgView mFromLocalMsgView = new FromLocalMsgView(mContext,operationListener);
						convertView = mFromLocalMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						FromLocalMsgView mFromLocalMsgView = (FromLocalMsgView) convertView.getTag(R.id.from_msg_local);
						mFromLocalMsgView.initComponentValue(position, msg);
					}
				}
				break;
				case PROMPT_MSG_VIEW_TYPE:
				{
					
					if(convertView == null || (convertView.getTag(R.id.from_msg_prompt) == null)
							|| !(convertView.getTag(R.id.from_msg_prompt) instanceof PromptMsgView))
					{
						PromptMsgView mPromptMsgView = new PromptMsgView(mContext, operationListener);
						convertView = mPromptMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						PromptMsgView mPromptMsgView = (PromptMsgView) convertView.getTag(R.id.from_msg_prompt);
						mPromptMsgView.initComponentValue(position, msg);
					}
				}
				break;
				
				case GUID_SYSMSG_VIEW_TYPE:
				{
					if(convertView == null || (convertView.getTag(R.id.from_msg_guid) == null)
							|| !(convertView.getTag(R.id.from_msg_guid) instanceof GuidSysMsgView))
					{
						GuidSysMsgView mGuidMsgView = new GuidSysMsgView(mContext, operationListener);
						convertView = mGuidMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						GuidSysMsgView mGuidMsgView = (GuidSysMsgView)convertView.getTag(R.id.from_msg_guid);
						mGuidMsgView.initComponentValue(position, msg);
					}

				}
				break;
				case FROM_VIDEO_MSG_VIEW_TYPE:
				{
					
					if(convertView == null || (convertView.getTag(R.id.from_msg_video) == null)
							|| !(convertView.getTag(R.id.from_msg_video) instanceof FromVideoMsgView))
					{
						FromVideoMsgView mFromVideoMsgView = new FromVideoMsgView(mContext,operationListener);
						convertView = mFromVideoMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						FromVideoMsgView mFromVideoMsgView = (FromVideoMsgView) convertView.getTag(R.id.from_msg_video);
						mFromVideoMsgView.initComponentValue(position, msg);
					}
				}
				break;
				case TO_TEXT_MSG_VIEW_TYPE:
				{
					if(convertView == null || (convertView.getTag(R.id.to_msg_text) == null)
							|| !(convertView.getTag(R.id.to_msg_text) instanceof ToTextMsgView))
					{
						ToTextMsgView mToTextMsgView = new ToTextMsgView(mContext,operationListener);
						convertView = mToTextMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						ToTextMsgView mToTextMsgView = (ToTextMsgView) convertView.getTag(R.id.to_msg_text);
						mToTextMsgView.initComponentValue(position, msg);
					}
				}
				break;
				case TO_IMAGE_MSG_VIEW_TYPE:
				{
					// As with received images, a new view object is made for every call.
					ToImageMsgView mToImageMsgView = new ToImageMsgView(mContext,operationListener);
					convertView = mToImageMsgView.getView(position, convertView, parent, msg);
				}
				break;
				case TO_OFFLINEFILE_TEXT_MSG_VIEW_TYPE:
				{
					if(convertView == null || (convertView.getTag(R.id.to_msg_offlinefile) == null)
							|| !(convertView.getTag(R.id.to_msg_offlinefile) instanceof ToOfflineFileMsgView))
					{
						ToOfflineFileMsgView mToOfflineFileMsgView = new ToOfflineFileMsgView(mContext,operationListener);
						convertView = mToOfflineFileMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						ToOfflineFileMsgView mToOfflineFileMsgView = (ToOfflineFileMsgView) convertView.getTag(R.id.to_msg_offlinefile);
						mToOfflineFileMsgView.initComponentValue(position, msg);
					}
				}
				break;
				
				case TO_VOIP_MSG_VIEW_TYPE:
				{
					if(convertView == null || (convertView.getTag(R.id.to_msg_voip) == null) 
							|| !(convertView.getTag(R.id.to_msg_voip) instanceof ToVoipMsgView))
					{
						ToVoipMsgView mToVoipMsgView = new ToVoipMsgView(mContext, operationListener);
						convertView = mToVoipMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						ToVoipMsgView mToVoipMsgView = (ToVoipMsgView) convertView.getTag(R.id.to_msg_voip);
						mToVoipMsgView.initComponentValue(position, msg);
					}
				}
				break;
				
				case TO_VIDEO_MSG_VIEW_TYPE:
				{
					if(convertView == null || (convertView.getTag(R.id.to_msg_video) == null) 
							|| !(convertView.getTag(R.id.to_msg_video) instanceof ToVideoMsgView))
					{
						ToVideoMsgView mToVideoMsgView = new ToVideoMsgView(mContext, operationListener);
						convertView = mToVideoMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						ToVideoMsgView mToVideoMsgView = (ToVideoMsgView) convertView.getTag(R.id.to_msg_video);
						mToVideoMsgView.initComponentValue(position, msg);
					}
				}
				break;
				
				//语音留信息发送
				case TO_AUDIOTALK_MSG_VIEW_TYPE:
				{
					
					if(convertView == null || (convertView.getTag(R.id.to_msg_audiotalk) == null)
							|| !(convertView.getTag(R.id.to_msg_audiotalk) instanceof ToAudioTalkMsgView))
					{
						ToAudioTalkMsgView mToAudioTalkMsgView = new ToAudioTalkMsgView(mContext,operationListener);
						convertView = mToAudioTalkMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						ToAudioTalkMsgView mToAudioTalkMsgView = (ToAudioTalkMsgView) convertView.getTag(R.id.to_msg_audiotalk);
						mToAudioTalkMsgView.initComponentValue(position, msg);
					}
				}
				break;
				case TO_LOCAL_MSG_VIEW_TYPE:
				{
					
					if(convertView == null || (convertView.getTag(R.id.to_msg_local) == null)
							|| !(convertView.getTag(R.id.to_msg_local) instanceof ToLocalMsgView))
					{
						ToLocalMsgView mToLocalMsgView = new ToLocalMsgView(mContext,operationListener);
						convertView = mToLocalMsgView.getView(position, convertView, parent, msg);
					}
					else
					{
						ToLocalMsgView mToLocalMsgView = (ToLocalMsgView) convertView.getTag(R.id.to_msg_local);
						mToLocalMsgView.initComponentValue(position, msg);
					}
				}
				break;
				// Type 0 matches no case, so convertView is returned unchanged.
				default:
				{
					
				}
				break;
				
			}
		}
	
		return convertView;
	}
	
	/**
	 * Regrouping happens here, but the adapter is not notified, so the caller must trigger the
	 * redraw.
	 */
	public void setMsgList(List<SimbaChatMessage> list){
		mList = list;
		calculatePreTime();
	}
	
	/**
	 * Walks the list in order and compares each message with the current group head, not with the
	 * message just before it. For example, times 1000, 101000 and 201000 give mPretime values of
	 * 1000 and 1000, then 0, because 201000 − 1000 is not below 120000, so the third message
	 * starts a new group.
	 */
	private void calculatePreTime(){
		// 两分钟内的消息记录其分组首条消息的时间，否则开始新的分组
		if(mList!=null){
			SimbaChatMessage preMsg = null;
			for(SimbaChatMessage chatmsg : mList){
				
				// The very first message's mPretime is set to its own time.
				if(preMsg==null){
					preMsg = chatmsg;
					preMsg.mPretime = chatmsg.mTime;
					continue;
				}
				// The two-minute limit (120000 ms) is measured from the group head, so a steady
				// stream of messages still breaks into new groups.
				if(chatmsg.mTime - preMsg.mTime < 120000L){
					chatmsg.mPretime = preMsg.mTime;
				}else{
					// Later group heads get 0, unlike the first message, which carries its own
					// time.
					chatmsg.mPretime = 0;
					preMsg = chatmsg;
				}
			}
		}
	}
	
	
}
