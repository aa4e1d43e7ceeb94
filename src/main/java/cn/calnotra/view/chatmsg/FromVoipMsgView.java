/*
 * Renders an incoming voice or video call record in the chat list and lets the user call the other
 * side back by tapping it. The shared base inflates and binds the row. This class then shows the
 * call text and a phone or camera icon chosen by message type. A tap reads the most recently bound
 * message, looks the contact up in the user cache and starts an audio or video call. A long press
 * opens the base class's message menu.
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

/**
 * Description    来自对方的音视频消息
 */
public class FromVoipMsgView extends FromMsgBaseView
{
    protected ImageView         fromCallImg;
    protected TextView          fromVoipCallRecordText;
    protected ViewGroup        fromVoipCallRecordLayout;
    
    
    public FromVoipMsgView( Context context, MessageOperationListener respView )
    {
        super( context, respView );
    }
    
    @Override
    protected void initView( View convertView )
    {
        super.initView( convertView );
        fromVoipCallRecordText = (TextView) convertView.findViewById( R.id.chatmessage_text_from_voipcalltext );
        fromVoipCallRecordLayout = (ViewGroup) convertView.findViewById( R.id.chatmessage_layout_form_voipcallRecord );
        fromCallImg=(ImageView)convertView.findViewById(R.id.chatmessage_img_from_voipcall);
        // Stores this holder on the row under its own id key, so code that holds only the row view
        // can get back to it.
        convertView.setTag( R.id.from_msg_voip, this );
        
    }
    
    @Override
    protected View inflateView()
    {
        return mInflater.inflate( R.layout.list_say_item_from_voip, null );
    }
    
    @Override
    public void initComponentValue( int position, SimbaChatMessage msg )
    {
        super.initComponentValue( position, msg );
        // Only the exact label followed by a plain colon gets the extra spaces; any other content
        // passes unchanged to the filter.
        fromVoipCallRecordText.setText( TextUtil.getFliteStr( msg.mContent.replace( "通话时长:", "通话时长 : " ) ) );
        // 5: voice call, otherwise video call
        if(msg.mMsgType==SimbaChatMessage.AUDIO_TALK_TYPE){
            fromCallImg.setImageResource( R.drawable.icon_fromcallphone_bg );
        }else{
            fromCallImg.setImageResource( R.drawable.icon_fromcallvideo_bg );
        }
    }
    
    @Override
    protected void initEvent()
    {
        super.initEvent();
        // Both listeners sit on the same layout. The long-press listener returns true, so a long
        // press does not also trigger the call-back tap.
        fromVoipCallRecordLayout.setOnLongClickListener( mLongClickListener );
        fromVoipCallRecordLayout.setOnClickListener( voipClickListener );
    }
    
    /**
     * 再次拨打操作按钮
     */
    View.OnClickListener voipClickListener = new View.OnClickListener()
                                            {
                                                
                                                @Override
                                                public void onClick( View v )
                                                {
                                                    UserInfoBean user = UserCacheManager.getInstance()
                                                            .getUserInfoByUserId( msg.mSessionid );
                                                    // The call is placed only when the cache has a user
                                                    // for the session id and that user's id equals it;
                                                    // otherwise the tap does nothing.
                                                    if ( user != null && user.userid == msg.mSessionid )
                                                    {
														// The user's simbaid is passed as a string. A voice
														// call needs only the name and id, while a video
														// call also takes the context.
														if (msg.mMsgType == SimbaChatMessage.AUDIO_TALK_TYPE) {
															OptToMainServiceTool._call(msg.getContactName(), "" + user.simbaid);
														} else {
															OptToMainServiceTool._callVideo(msg.getContactName(), "" + user.simbaid, mContext);
														}
                                                    }
                                                }
                                            };
    
}
