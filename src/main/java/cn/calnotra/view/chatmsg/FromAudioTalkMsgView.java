/*
 * Row view for a received voice message. It inflates the incoming-talk layout, then on each bind
 * shows the duration and unread marker, sizes the bubble, and keeps the play animation in step
 * with the shared AudioPlayer. Clicking the bubble marks the message as listened in the chat
 * record store and toggles playback of the file named by the message content. The player's
 * callbacks start or stop the animation only when they concern the message currently bound to this
 * row. Bubble width limits are scaled from the screen width at construction.
 */
package cn.calnotra.view.chatmsg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class FromAudioTalkMsgView extends FromMsgBaseView
{

    protected TalkView       fromTalkImage;
    protected ImageView      fromTalkStatusImg;
    protected TextView       fromDurationText;
    protected RelativeLayout fromTalkLayout;

    public int               interval  = 10;

    /**
     * Bubble width bounds in pixels; these defaults stay in force when UIUtils gives no
     * two-element screen size.
     */
    private int              minWidth  = 140;
    private int              maxWidth  = 300;

    public FromAudioTalkMsgView(Context context, MessageOperationListener listener)
    {
        super(context, listener);
        //自动适应屏幕大小
        int[] arrays = UIUtils.getScreenWidthHight((Activity) context);
        // Example for a 1080 px wide screen: minWidth = 1080 / 8 + 10 = 145, maxWidth = 1080 / 4 *
        // 3 = 810, interval = (810 - 145) / 140 = 4. On a 720 px screen 720 / 8 + 10 = 100 is
        // raised to the 140 floor. The cast above requires the context to be an Activity.
        if (arrays != null && arrays.length == 2)
        {
            minWidth = arrays[0] / 8 + 10;
            if (minWidth < 140)
            {
                minWidth = 140;
            }
            maxWidth = arrays[0] / 4 * 3;
            interval = (maxWidth - minWidth) / 140;
        }
    }

    @Override
    protected void initView(View convertView)
    {
        super.initView(convertView);
        fromTalkImage = (TalkView) convertView.findViewById(R.id.chatmessage_img_fromtalk);
        fromTalkLayout = (RelativeLayout) convertView.findViewById(R.id.chatmessage_layout_fromtalk);
        fromTalkStatusImg = (ImageView) convertView.findViewById(R.id.chatmessage_fromtalk_audiostatus);
        fromDurationText = (TextView) convertView.findViewById(R.id.chatmessage_text_fromtalktime);
        // Stores this holder under a key specific to received audio rows, in addition to the plain
        // tag FromMsgBaseView sets.
        convertView.setTag(R.id.from_msg_audiotalk, this);
    }

    @Override
    protected View inflateView()
    {
        return mInflater.inflate(R.layout.list_say_item_from_talk, null);
    }

    public void initComponentValue(int position, SimbaChatMessage msg)
    {
        super.initComponentValue(position, msg);
        displayTalkMsg(msg);
    }

    /***
     * 显示听吧消息
     * 
     * @param msg
     */
    protected void displayTalkMsg(SimbaChatMessage msg)
    {
        ViewGroup.LayoutParams lp = fromTalkLayout.getLayoutParams();
        fromTalkLayout.setTag(msg);
        // Without an SD card, with a duration of -1, or when the player can't find the file, the
        // bubble is shown at minimum width with no duration text and no unread marker.
        if (!SdCardUtils.isSdCardExist() || msg.getDuration() == -1 || AudioPlayer.getInstance().isExists(msg.mContent) == false)
        {
            fromDurationText.setText("");
            if (lp != null)
            {
                lp.width = minWidth;
                fromTalkLayout.setLayoutParams(lp);
            }
            fromTalkStatusImg.setVisibility(View.GONE);
        }
        else
        {
            // mShow 0 marks a voice message not yet played and shows the status image; a click
            // sets it to 2.
            if (msg.mShow == 0)
            {
                fromTalkStatusImg.setVisibility(View.VISIBLE);
            }
            else
            {
                fromTalkStatusImg.setVisibility(View.GONE);
            }
            fromDurationText.setText(msg.getDuration() + "\"");
            fromTalkLayout.setTag(msg);
            if (lp != null)
            {
                // Each second adds 10 px. With minWidth 145, a 20 s clip gives 345 px, while an 80
                // s clip gives 945 px and is capped at maxWidth 810.
                int width = msg.getDuration() * 10 + minWidth;
                if (width > (maxWidth))
                {
                    width = maxWidth;
                }
                lp.width = width;
                fromTalkLayout.setLayoutParams(lp);
            }
        }

        // Rows are recycled, so the animation is reset here from the player's current state for
        // this file rather than left over from the previous message.
        if (AudioPlayer.getInstance().isPlaying(msg.mContent) == true)
        {
            fromTalkImage.startPlayer();
        }
        else
        {
            fromTalkImage.stopPlayer();
        }
    }

    /**
     * The filename is compared with msg when the callback fires. If the row has since been rebound
     * to another message, start and stop events for the old file leave its animation alone.
     */
    AudioPlayer.PlayAudioListener mPlayAudioListener = new AudioPlayer.PlayAudioListener()
                                                     {

                                                         @Override
                                                         public void stopPlay(String filename)
                                                         {
                                                             if (filename != null && filename.equals(msg.mContent))
                                                             {
                                                                 fromTalkImage.stopPlayer();
                                                             }
                                                         }

                                                         @Override
                                                         public void startPlay(String filename)
                                                         {
                                                             if (filename != null && filename.equals(msg.mContent))
                                                             {
                                                                 fromTalkImage.startPlayer();
                                                             }
                                                         }

                                                     };

    @Override
    protected void initEvent()
    {
        super.initEvent();
        fromTalkLayout.setOnLongClickListener(mLongClickListener);
        fromTalkLayout.setOnClickListener(mTalkClickListener);
    }

    View.OnClickListener mTalkClickListener = new View.OnClickListener()
                                       {

                                           @Override
                                           public void onClick(View v)
                                           {

                                               if (SdCardUtils.isSdCardExist() == false)
                                               {
                                                   ToastUtils.display(mContext, R.string.SD_card_not_detected_the_function_of_voice_intercom_temporarily_cannot_use);
                                                   return;
                                               }

                                               // The listened state is written only once; later
                                               // clicks skip the database update.
                                               if (msg.mShow != 2)
                                               {
                                                   msg.mShow = 2;
                                                   DaoFactory.getInstance().getChatRecordDao().updateMsg(msg);
                                                   fromTalkStatusImg.setVisibility(View.GONE);
                                               }
                                               String filename = msg.mContent;
                                               try
                                               {
                                                   // A click on the clip that is playing stops it.
                                                   // Otherwise playback starts with mPlayAudioListener
                                                   // attached so the animation follows it, and a false
                                                   // return from play is shown as a missing recording
                                                   // file. IllegalStateException and IOException are
                                                   // only printed.
                                                   if (AudioPlayer.getInstance().isPlaying(filename) == true)
                                                   {
                                                       AudioPlayer.getInstance().stopPlay();
                                                   }
                                                   else
                                                   {
                                                       boolean isStartPlayed = AudioPlayer.getInstance().play(filename, mContext, mPlayAudioListener);
                                                       if (isStartPlayed == false)
                                                       {
                                                           ToastUtils.display(mContext, R.string.the_recording_file_does_not_exist);
                                                       }
                                                   }
                                               }
                                               catch (IllegalStateException e)
                                               {
                                                   e.printStackTrace();
                                               }
                                               catch (IOException e)
                                               {
                                                   e.printStackTrace();
                                               }
                                           }
                                       };
}
