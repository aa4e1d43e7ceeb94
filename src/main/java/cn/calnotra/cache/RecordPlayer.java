/*
 * Plays one audio recording at a time from a URL through a single shared MediaPlayer and mirrors
 * its progress on a bound progress bar and play button. Callers bind views with setBindView, load
 * a source with setData, then call play, which prepares asynchronously. onPrepared starts playback
 * and runs a 150 ms timer that pushes the position to the bar. stop and onCompletion cancel the
 * timer, reset the bar and button image and unbind both views, and clearMp also releases the
 * player.
 */
package cn.calnotra.cache;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.view.ProgressBarCustom;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static RecordPlayer instance = null;	
	private MediaPlayer mp = null;	
	private boolean isPause = false;
	private boolean isPrepareing = false;
	private Timer mTimer = new Timer();
	
	private ProgressBarCustom pbCustom = null;
	private ImageView iv_playControl = null;
	
	private String url = "";
	
	public String getUrl() {
		return url;
	}

	public void setBindView(ProgressBarCustom pbCustom, ImageView iv_playControl){
		this.pbCustom = pbCustom;
		this.iv_playControl = iv_playControl;
	}
	
	public static synchronized RecordPlayer getInstance(){
		if(instance == null){
			instance =  new RecordPlayer();
		}
		return instance;
	}
	
	private void initMp(){
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnBufferingUpdateListener(RecordPlayer.this);
		mp.setOnCompletionListener(RecordPlayer.this);
		mp.setOnPreparedListener(RecordPlayer.this);
	}
	
	
	public boolean isPlaying(){
		// This starts as true, so a null player or any exception from isPlaying reports that
		// playback is running.
		boolean b = true;
		try {
    		b = mp.isPlaying();
		} catch (Exception e) {
		}
		return b;
	}
	
	public boolean isPreparing(){
		return isPrepareing;
	}
	
	private void setProgress(){
        // Positions come in milliseconds and are shown in whole seconds; for example, 65400 ms
        // becomes 65.
        int currentPosition = mp.getCurrentPosition()/1000;
        int duration = mp.getDuration()/1000;
        pbCustom.setCurrentPro(currentPosition, duration);
	}
	
	public boolean setData(String url){
		if(mp == null){
			initMp();
		}
    	boolean b = false;
		try {
			// reset returns the player to idle so a new source can be set even after an earlier
			// playback. The pause flag is cleared so the next play prepares instead of resuming.
			mp.reset();
			isPause = false;
			mp.setDataSource(url);
			this.url=url;
			b = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return b;
	}
	
	public void play(){
        // After pause the player is already prepared, so start resumes it; otherwise prepareAsync
        // is needed and playback begins in onPrepared.
        if(isPause){
        	mp.start();
        	isPause = false;
        	isPrepareing = false;
        }else{
        	try {
        		mp.prepareAsync();
        		isPrepareing = true;
        		showLoadingNote();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showLoadingNote(){
		pbCustom.showLoadingUI();
	}
	
	public void pause(){
    	mp.pause();
    	isPause = true;
	}
	
	public void stop(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		isPrepareing = false;
		if(mp != null){
			try {
				mp.stop();
			} catch (Exception e) {
			}
		}
		if(pbCustom != null){
			pbCustom.initProgress(0);
			pbCustom = null;
		}
		if(iv_playControl != null){
			iv_playControl.setImageResource(R.drawable.tm_i_btn_playrecord);
			iv_playControl = null;
		}
	}
	

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mp != null){
			mp.start();
			isPrepareing = false;
			
			if(mTimer != null){
				mTimer.cancel();
			}
			mTimer = new Timer();
	        TimerTask mTimerTask = new TimerTask() {
	            @Override
	            public void run() {
	            	if(mp != null){
	            		try {
	            			if(mp.isPlaying() ){
	            				// Only the bar tagged with the current URL is updated, so a bar
	            				// rebound to another recording is left alone. If getTag returns
	            				// null, the call throws and the catch cancels the task.
	            				if(pbCustom != null && pbCustom.getTag().equals(url)){
	            					setProgress();
	            				}
	            			}
	            		} catch (Exception e) {
	            			cancel();
	            		}
	            	}else{
	            		cancel();
	            	}
	            }
	        };
	        mTimer.schedule(mTimerTask, 0, 150);
		}
	}

	public void clearMp(){
		// stop runs first, so the timer and views are cleared before the player is released.
		stop();
		if(mp != null){
			try {
				mp.release();
				mp = null;
				
			} catch (Exception e) {
			}
		}
		setData("");//将其置空，可以直接进行播放
	}



	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(pbCustom != null){
			pbCustom.initProgress(0);
			pbCustom = null;
		}
		if(iv_playControl != null){
			iv_playControl.setImageResource(R.drawable.tm_i_btn_playrecord);
			iv_playControl = null;
		}
	}



	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}



	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

}
