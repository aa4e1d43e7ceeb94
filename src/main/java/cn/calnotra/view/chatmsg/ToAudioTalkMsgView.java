/*
 * Shows an outgoing voice message whose bubble width grows with its duration. It also shows an
 * unplayed marker and a playing animation that follows the shared audio player. The constructor
 * sets the width limits from the screen width, and each bind sets width and marker and resyncs the
 * animation. A tap marks the message played in the database and toggles playback. The player's
 * callbacks drive the animation only for the file this row currently shows.
 */
package cn.calnotra.view.chatmsg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.AudioPlayer;
import cn.calnotra.util.SdCardUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;
import cn.calnotra.view.TalkView;

import java.io.IOException;

public class ToAudioTalkMsgView extends ToMsgBaseView
{
    protected TalkView       toTalkImage;
    protected LinearLayout   toTalkLayout;
    protected TextView       toDurationText;
    protected ImageView      toTalkStatusImg;
    /**
     * These defaults hold when the screen size can't be read: a width of at least 120 and at most
     * 300.
     */
    public int               interval = 10;
    private int              minWidth = 120;
    private int              maxWidth = 300;
    
    public ToAudioTalkMsgView( Context context,MessageOperationListener respView  )
    {
        super( context,respView  );
        // The context must be an Activity, or the cast fails. For a screen 1080 wide: minWidth is
        // 1080/8+10 = 145, maxWidth is 1080/5*3 = 648, and interval is (648-145)/120 = 4. For a
        // width of 720, 100 is raised to 120, maxWidth is 432 and interval is 2.
        int[] arrays = UIUtils.getScreenWidthHight((Activity)context);
        if(arrays!=null && arrays.length==2){
            minWidth = arrays[0]/8+10;
            
            if(minWidth<120){
                minWidth=120;
            }
            
            maxWidth = arrays[0]/5*3;
            interval = (maxWidth-minWidth)/120;
        }
    }
    
    @Override
    protected void initView( View convertView )
    {
        super.initView( convertView );
        toTalkImage = (TalkView) convertView.findViewById( R.id.chatmessage_img_totalk );
        toTalkImage.isMyTalk = true;
        toTalkLayout = (LinearLayout) convertView.findViewById( R.id.chatmessage_layout_totalk );
        toTalkStatusImg = (ImageView) convertView.findViewById( R.id.chatmessage_totalk_audiostatus );
        toDurationText = (TextView) convertView.findViewById( R.id.chatmessage_text_totalktime );
        // Stores this holder on the row under its own id key, for code that holds only the row
        // view.
        convertView.setTag( R.id.to_msg_audiotalk, this );
    }
    
    @Override
    protected View inflateView()
    {
        return mInflater.inflate( R.layout.list_say_item_to_talk, null );
    }
    
    @Override
    public void initComponentValue( int position, SimbaChatMessage msg )
    {
        super.initComponentValue( position, msg );
        displayTalkMsg( msg );
    }
    
    @Override
    protected void initEvent()
    {
        super.initEvent();
        toTalkLayout.setOnLongClickListener( mLongClickListener );
        toTalkLayout.setOnClickListener( mTalkClickListener );
    }
    
    protected void displayTalkMsg( SimbaChatMessage msg )
    {
        ViewGroup.LayoutParams lp = toTalkLayout.getLayoutParams();
        
        // The message is tagged on the layout whichever branch below runs.
        toTalkLayout.setTag(msg);
        
        // Full display needs an SD card, a known duration (not -1) and the player reporting the
        // file present. Otherwise the row falls back to the minimum width, with no duration text
        // and no marker.
        if ( SdCardUtils.isSdCardExist() && msg.getDuration() != -1 && AudioPlayer.getInstance().isExists( msg.mContent ) )
        {
            // An mShow of 0 shows the marker; the tap handler sets it to 2 and hides the marker.
            if ( msg.mShow == 0 )
            {
                toTalkStatusImg.setVisibility( View.VISIBLE );
            }
            else
            {
                toTalkStatusImg.setVisibility( View.GONE );
            }
            
            toDurationText.setText( msg.getDuration() + "\"" );
            
            toTalkLayout.setTag(msg);

            // Width is ten per second on top of minWidth, capped at maxWidth. With minWidth 145
            // and maxWidth 648, 5 seconds gives 195 and 60 seconds gives 745, which is cut to 648.
            // This is skipped when the layout has no params.
            if ( lp != null )
            {
                /** 整体布局宽度根据语音播放时间要动态变化 */
                int width = msg.getDuration() * 10 + minWidth;
                if (width > maxWidth)
                    width = maxWidth;
                lp.width = width;
                toTalkLayout.setLayoutParams( lp );
            }

        }
        // 语音文件异常，界面不提示出错，大小调整为最小
        else
        {
        	toDurationText.setText( "" );
        	if(lp != null)
        	{
        		lp.width = minWidth;
        		toTalkLayout.setLayoutParams( lp );
        	}
        	toTalkStatusImg.setVisibility( View.GONE );
        }
        
        
        // A reused row may still be animating for another file. So each bind either stops the
        // animation or, when this file is playing, registers this row's listener again and
        // restarts it.
        if ( AudioPlayer.getInstance().isPlaying( msg.mContent ) )
        {
            AudioPlayer.getInstance().setListener(msg.mContent,mPlayAudioListener);
            toTalkImage.startPlayer();
        }
        else
        {
            toTalkImage.stopPlayer();
        }
    }
    
    View.OnClickListener mTalkClickListener = new View.OnClickListener()
                                            {
                                                         
                                                @Override
                                                public void onClick( View v )
                                                {
                                                    /**未检测到SD卡时弹出提示*/
                                                    if ( !SdCardUtils.isSdCardExist() )
                                                    {
                                                        ToastUtils.display( mContext, R.string.SD_card_not_detected_the_function_of_voice_intercom_temporarily_cannot_use  );
                                                    }
                                                    else
                                                    {
                                                            // Marking as played happens once: mShow becomes 2,
                                                            // the record is updated and the marker is hidden,
                                                            // all before playback is tried.
                                                            if ( msg.mShow != 2 )
                                                            {
                                                                msg.mShow = 2;
                                                                DaoFactory.getInstance().getChatRecordDao().updateMsg( msg );
                                                                toTalkStatusImg.setVisibility( View.GONE );
                                                            }
                                                            
                                                            /**判断是否正在播放录音，如果在播放停止*/
                                                            String filename = msg.mContent;
                                                            try
                                                            {
                                                            	// A tap on a playing file stops the player.
                                                            	// Otherwise playback starts with this row's
                                                            	// listener, and a false result is shown as a missing
                                                            	// recording. Player exceptions are only logged.
                                                            	if(AudioPlayer.getInstance().isPlaying(filename)) {
                                                            		AudioPlayer.getInstance().stopPlay();
                                                            	} else {
                                                            		boolean ret = AudioPlayer.getInstance().play(filename, mContext, mPlayAudioListener);
                                                            		if(ret==false){
                                                            			ToastUtils.display(mContext, R.string.the_recording_file_does_not_exist);
                                                            		}
                                                            	}
                                                            }
                                                            catch ( IllegalStateException e )
                                                            {
                                                                e.printStackTrace();
                                                            }
                                                            catch ( IOException e )
                                                            {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    
                                                }
                                            };
    
    
    /**
     * Compares each callback's path with the content of the latest bound message, so a reused row
     * ignores events for the file it showed before.
     */
    AudioPlayer.PlayAudioListener mPlayAudioListener = new AudioPlayer.PlayAudioListener()
    {
        
        @Override
        public void stopPlay( String filePath )
        {
            if(filePath!=null && filePath.equals( msg.mContent )){
                toTalkImage.stopPlayer();
            }
        }
        
        @Override
        public void startPlay( String filePath )
        {
            if(filePath!=null && filePath.equals( msg.mContent )){
                toTalkImage.startPlayer();
            }
        }
    };
}
