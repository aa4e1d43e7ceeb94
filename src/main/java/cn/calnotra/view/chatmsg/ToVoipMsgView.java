/*
 * Renders an outgoing call-record chat row: the record text with its duration label spaced out,
 * and an icon chosen by call type. Tapping the record places a new call of the same type to the
 * contact, and a long press uses the inherited listener.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.TextUtil;

public class ToVoipMsgView extends ToMsgBaseView {

	protected ViewGroup toVoipCallRecordLayout;
	protected ImageView toCallImg;
	protected TextView toVoipCallRecordText;

	public ToVoipMsgView(Context context, MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}

	@Override
	protected void initView(View convertView) {
		super.initView(convertView);

		// 通话记录信息
		toVoipCallRecordLayout = (ViewGroup) convertView.findViewById(R.id.chatmessage_layout_to_voipcallRecord);
		toVoipCallRecordText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_voipcalltext);
		toCallImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_to_voipcall);

		convertView.setTag(R.id.to_msg_voip, this);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		// Adds a space on each side of the colon after the duration label, then filters the text
		// through TextUtil.
		toVoipCallRecordText.setText(TextUtil.getFliteStr(msg.mContent.replace("通话时长:", "通话时长 : ")));
		// Audio-call records get the phone icon; every other type gets the video icon.
		if(msg.mMsgType == SimbaChatMessage.AUDIO_TALK_TYPE)
		toCallImg.setImageResource(R.drawable.icon_fromcallphone_bg);
		else
		toCallImg.setImageResource(R.drawable.icon_fromcallvideo_bg);	
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_voip, null);
	}
	
	@Override
	protected void initEvent() {
		
		super.initEvent();
		
		toVoipCallRecordLayout.setOnClickListener(voipClickListener);
		
		toVoipCallRecordLayout.setOnLongClickListener(mLongClickListener);
	}
	
	View.OnClickListener voipClickListener = new  View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			
			// Looks up the contact by session id and goes on only when the cached user's id
			// matches it. The call is placed to the user's simbaid: audio records start a voice
			// call, and all other types start a video call.
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(msg.mSessionid);
			if(user!=null && user.userid == msg.mSessionid)//验证id
		    {
				if(msg.mMsgType == SimbaChatMessage.AUDIO_TALK_TYPE)
			    {
				  OptToMainServiceTool._call(msg.getContactName(), ""+user.simbaid);
				}
				else
				  OptToMainServiceTool._callVideo(msg.getContactName(), ""+user.simbaid, mContext);		  
				
			}
		}
	};

}
