/*
 * Moves 16-bit mono PCM at 32 kHz between the device and native code identified by a handle. open
 * stores the handle, sets the shared running_ flag and starts two threads. The record thread reads
 * microphone frames and passes them to native_audio_record. The play thread pulls samples from
 * native_audio_poll and writes them to an AudioTrack. close clears running_ first so both loops
 * end, then joins each thread and releases its audio object. The static helpers set the music
 * stream volume and the speakerphone and mode settings on an AudioManager.
 */
package com.mitatec;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

public class AudioDevice
{
	static final String TAG = "debug";
	static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	static final int SAMPLE_RATE = 32000;
	/**
	 * Frames are 320 samples, 10 ms at 32000 Hz; both loops use this size and the buffer sizes are
	 * rounded to a multiple of it.
	 */
	static final int BUFFER_LEN = 320;
	AudioTrack player_;
	Thread play_thread_;
	AudioRecord record_;
	Thread record_thread_;
	long handle_;
	/**
	 * volatile so both audio threads see the change made by close or a failed open and leave their
	 * loops.
	 */
	volatile boolean running_ = false;
	
	public static void set_play_volume(AudioManager am, int percent)
	{
		int max_vol = am.getStreamMaxVolume(STREAM_TYPE);
		// Integer math rounds down; a maximum of 15 at 50 percent gives 7.
		int vol = max_vol * percent / 100;
		Log.v(TAG, "SetSpeakerVolume:"+vol+"/"+max_vol);
		am.setStreamVolume(STREAM_TYPE, vol, AudioManager.FLAG_PLAY_SOUND);
	}
	
	public static void config(Object mgr)
	{
		((AudioManager)mgr).setMode(AudioManager.MODE_NORMAL);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void set_handfree(Object mgr, boolean on)
	{
		AudioManager am = (AudioManager)mgr;
		// Hands-free uses normal mode with the speakerphone on; otherwise communication mode with
		// the speakerphone off.
		if( on )
		{
			am.setMode(AudioManager.MODE_NORMAL);
			am.setSpeakerphoneOn(true);
		}
		else
		{
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			am.setSpeakerphoneOn(false);
		}
	}
	
	static native int native_audio_record(long handle, short[] buffer);

	static native int native_audio_poll(long handle, short[] buffer);
	
	public boolean open( long handle )
	{
		if( running_ )
		{
			// A second open while running succeeds without replacing the stored handle.
			return true;
		}
		handle_ = handle;
		// The flag must be true before the threads start, since each loop tests it at once. On
		// failure it is cleared before the joins, so any thread already started can exit.
		running_ = true;
		if( start_record() && start_play() )
		{
			return true;
		}
		else
		{
			running_ = false;
			stop_record();
			stop_play();
			return false;
		}
	}
	
	public void close()
	{
		running_ = false;

		stop_record();
		stop_play();
	}
	
	boolean start_record()
	{
		//create recorder 
		try
		{
			int buffersize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Adds headroom and rounds down to whole frames; a minimum of 1280 becomes
			// (1280+600)/320*320 = 1600.
			buffersize = ((buffersize + 600) / BUFFER_LEN) * BUFFER_LEN;
			record_ = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize);
			Log.v(TAG, "AudioRecord buffersize="+buffersize);
			// A recorder that failed to initialize is released and nulled, so start_record reports
			// failure.
			if( AudioRecord.STATE_INITIALIZED != record_.getState() )
			{
				record_.release();
				record_ = null;
				Log.v(TAG, "AudioRecord getState()!=STATE_INITIALIZED");
			}
		}
		catch( Exception e )
		{
			record_ = null;
		}
		
		if( null == record_ )
		{
			Log.v(TAG, "new AudioRecord fail");
			return false;
		}
		else
		{
			record_thread_ = new Thread(){
				public void run()
				{
					super.run();
					
					try
					{
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
					}
					catch( Exception e )
					{
						Log.v(TAG, "record_thread setThreadPriority() fail");
					}
					
					short[] buf = new short[BUFFER_LEN];
					record_.startRecording();
					Log.v(TAG, "record_thread start");
					while( running_ )
					{
						int len = record_.read(buf, 0, BUFFER_LEN);
						// Only full 320-sample reads go to native code; shorter reads are dropped.
						if( len==BUFFER_LEN )
						{
							native_audio_record(handle_, buf);
						}
					}
					Log.v(TAG, "record_thread exit");
					record_.stop();
				}
			};
			record_thread_.start();
			return true;
		}
	}
	
	boolean start_play()
	{
		//create player
		try
		{
			int buffersize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Same rounding with less headroom; 1280 becomes (1280+400)/320*320 = 1600.
			buffersize = ((buffersize + 400) / BUFFER_LEN) * BUFFER_LEN;
			Log.v(TAG, "AudioTrack buffersize="+buffersize);
			player_ = new AudioTrack(STREAM_TYPE, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize, AudioTrack.MODE_STREAM);
			if( AudioTrack.STATE_INITIALIZED != player_.getState()  )
			{
				Log.v(TAG, "AudioTrack getState()!=STATE_INITIALIZED");
				player_.release();
				player_ = null;
			}
		}
		catch( Exception e )
		{
			player_ = null;
		}
		
		if( null == player_ )
		{
			Log.v(TAG, "new AudioTrack fail");
			return false;
		}
		else
		{
			player_.setPlaybackRate(SAMPLE_RATE);
			player_.setStereoVolume( 1.0f , 1.0f );
			
			play_thread_ = new Thread(){
				public void run()
				{
					super.run();
					
					try
					{
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					}
					catch( Exception e )
					{
						Log.v(TAG, "play_thread setThreadPriority() fail");
					}
					
					short[] buf = new short[BUFFER_LEN];
					player_.play();
					Log.v(TAG, "play_thread start");
					while( running_ )
					{
						int len = native_audio_poll(handle_, buf);
						// The native poll returns how many samples it filled; only a positive
						// count is written to the track.
						if( len>0 )
						{
							player_.write(buf, 0, len);
						}
					}
					player_.stop();
					Log.v(TAG, "play_thread exit");
				}
			};
			play_thread_.start();
			return true;
		}
	}
	
	void stop_record()
	{
		if( null!=record_thread_ )
		{
			try
			{
				// join blocks until the loop ends, so running_ must already be false, as close and
				// the failure path in open ensure.
				record_thread_.join();
				record_thread_ = null;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// The recorder is released only while initialized; otherwise the reference is kept.
		if( null!=record_ && AudioRecord.STATE_INITIALIZED==record_.getState() )
		{
			record_.release();
			record_ = null;
		}
	}
	
	void stop_play()
	{
		if( null!=play_thread_ )
		{
			try
			{
				play_thread_.join();
				play_thread_ = null;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		if( null!=player_ && AudioTrack.STATE_INITIALIZED==player_.getState() )
		{
			player_.release();
			player_ = null;
		}
	}
}
