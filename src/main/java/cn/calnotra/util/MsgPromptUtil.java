/*
 * Plays a notification sound and vibrates for incoming messages, unless no-disturb is on.
 * prompt(MessageBean) decides per conversation, and the private player and vibrator each allow one
 * alert per 2000 ms window. State is kept in static fields.
 */
package cn.calnotra.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;

/**
 *<p>Description:短时间内连续多条消息，给用户一个友好的体验  </p>
 */
public class MsgPromptUtil {
	
	public static final long VIBRATORTIME = 100L;

	/**
	 * This is the throttle window in ms, shared by the sound and vibration paths.
	 */
	private static final long TIME = 2000L;
	private static boolean playEnd = true;
	private static long prePlaytime = 0;
	private static long preVibratortime = 0;
	/**
	 * 非免打扰时，按设置播放提示音和震动
	 */
	private static void prompt()
	{
		// Sound is played when SystemSetSharePrefs.isSilence() returns true.
		if(!NoDisturbingUtil.getInstance().validateNoDisturbing())
		{
			//声音
			if(SystemSetSharePrefs.isSilence())
				player();
			//震动
			if(SystemSetSharePrefs.isVibrate())
				vibrator();
		}	
	}
	
	/**
	 * 检测消息类型，消息类型为5或10的聊天消息不提醒，其余聊天消息按会话的提醒设置决定是否提醒
	 * @param msg
	 */
	public static void prompt(MessageBean msg)
	{
		if(msg != null)
		{
			if(msg instanceof SimbaChatMessage)
			{
				SimbaChatMessage chatMsg = (SimbaChatMessage)msg;
				if(chatMsg.mMsgType != SimbaChatMessage.AUDIO_TALK_TYPE && chatMsg.mMsgType != SimbaChatMessage.VIDEO_TALK_TYPE) //要提醒
				{
					boolean isPrompt = true;
					// Type 1 reads a per-user, per-session preference keyed
					// "<userId>_<sessionid>_prompt", defaulting to true. Types 2 and 3 ask
					// GroupBean and type 4 asks DepartBean. Any other type prompts.
					switch(chatMsg.mContactType)
					{
					case 1:
						isPrompt = SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+chatMsg.mSessionid+"_prompt", true);
						break;
					case 2:
						isPrompt = GroupBean.isPromtMsg(chatMsg.mSessionid);
						break;
					case 4:
						isPrompt = DepartBean.isPromtMsg(chatMsg.mSessionid);
						break;
					case 3:
						isPrompt = GroupBean.isPromtMsg(chatMsg.mSessionid);
						break;
					}
					if(isPrompt)
					{
						// Alerts only when no chat is open, or when the open chat is this
						// message's contact.
						if(CurrentChatData.getInstance().getCurrentChatContact() == null || CurrentChatData.getInstance().getCurrentChatContact().equals(chatMsg.getContact()))
							prompt();
					}
				}
			}
			else
				prompt();
		}
	}
	
	private static synchronized void player()
	{
		// A new sound starts if the last one finished, or if more than 2000 ms have passed since
		// it started. This stops overlapping tones during bursts.
		if(playEnd || System.currentTimeMillis()-prePlaytime >TIME)
		{
			prePlaytime = System.currentTimeMillis();
			playEnd = false;
			//声音播放
			final  MediaPlayer mPlayer = MediaPlayer.create(SimbaApplication.mContext, R.raw.newmsg);   
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	        {
				@Override
				public void onCompletion(MediaPlayer mp) 
	            {
					mp.release();
					playEnd = true;
				}
			});
			mPlayer.start();
		}
	}
	
	/**
	 * 震动
	 */
	private static synchronized void vibrator() {
		// Vibration runs at most once per 2000 ms, for VIBRATORTIME (100 ms).
		if (System.currentTimeMillis() - preVibratortime > TIME) {
			preVibratortime = System.currentTimeMillis();
			// 获取系统震动服务
			Vibrator mVibrator = (Vibrator) SimbaApplication.mContext.getSystemService(Context.VIBRATOR_SERVICE);

			mVibrator.vibrate(VIBRATORTIME);
		}
	}
}
