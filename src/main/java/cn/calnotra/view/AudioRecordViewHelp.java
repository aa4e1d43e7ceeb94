/*
 * Records microphone audio to an AMR file and drives a volume meter and an elapsed-time label
 * while recording. audioStart prepares a MediaRecorder and starts MyThread, which samples the
 * amplitude every 100 ms and posts each value to the handler, and the handler updates the views.
 * audioStop releases the recorder and ends the thread, and deletes the file when the recording
 * lasted under 1.5 s. audioFinish calls audioStop and then reports the outcome to
 * RecorderFinishListener, but only while sendStatus is true. The threadRunning, startTime and path
 * fields tie these steps together.
 */
package cn.calnotra.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.util.Base64;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.MediaPlayerUtils;
import cn.calnotra.util.ToastUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordViewHelp{


	private static final String TAG = "TalkPopWindow";
	
	/**
	 * 开始时间提示
	 */
	private static final String mDefaultTimesNote = "00:00";

	/** 用来录音的类 **/
	private MediaRecorder mRecorder;

	private VolumeView volumeView;
	
	private Activity mContext;
	
	private View mMenuView;
	
	/** 录音开始时间*/
	private  long mStartTime  = 0;
	
	/**
	 * 用来保存模式，是否发送的模式
	 */
	private int modle = 0;

	private RecorderFinishListener mRecorderFinishListener;

	private TextView textView = null;
	/**
	 * 是否有错误
	 */
	private boolean error = false;

	/**
	 * 声音文件保存路径
	 */
	private String path = "";

	/**
	 * Set in audioStart and used for the 1.5 s thresholds. mStartTime, by contrast, only drives
	 * the label and is reset when the thread's first message arrives.
	 */
	private long startTime;

	private boolean onlyShow = true;

	/**
	 * Messages with what 0 carry either the recordStart marker or an amplitude in arg1. The marker
	 * restarts the label clock. Later messages update the label while recording, or call audioStop
	 * once threadRunning is false.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setvolume(msg.arg1);
				if(msg.arg1 == recordStart){
				    mStartTime = System.currentTimeMillis();
				    textView.setText("00:00");
				    break;
				}else{
				    if(!threadRunning){
				        audioStop();
				    }else{
				        // Elapsed milliseconds are turned into whole seconds for the label. For
				        // example, 65400 ms becomes 65.
				        textView.setText(CommonUtil.formatCallingTimeStr((System.currentTimeMillis()-mStartTime)/1000));
				    }
				}
				
				// onlyShow is cleared by the first message that arrives more than 1500 ms after
				// audioStart.
				if (onlyShow && (System.currentTimeMillis() - startTime) > 1500) {
					onlyShow = false;
				}
				
				break;
			}
		}
	};
	/**
	 * Loop condition for MyThread: set true just before the thread starts and false by audioStop
	 * and at the start of audioStart.
	 */
	private boolean threadRunning;
	private MyThread thread;
	private String filename;
	/**
	 * Time of the last "too short" toast, used so that the toast appears at most once every 2000
	 * ms.
	 */
	private long preTime = 0;
	/**
	 * 录音界面辅助类
	 * @param context
	 * @param menuview
	 * @param tvTime
	 */
	public AudioRecordViewHelp(Activity context,View menuview,TextView tvTime) {
		this.mContext = context;
		this.mMenuView = menuview;
		this.textView  = tvTime;
		
		initView();
	}
	
	public void setRecorderFinishListener(RecorderFinishListener recorderFinishListener){
	    this.mRecorderFinishListener = recorderFinishListener;
	}

	private void initView() {
		volumeView = (VolumeView) mMenuView.findViewById(R.id.talkpop_volum);
		volumeView.setVolume(0);
		
		textView.setText(mDefaultTimesNote);
	}

	/**
	 * 重置界面显示
	 */
	public void initViewValue() {
		volumeView.setVolume(0);
		textView.setText(mDefaultTimesNote);
	}
	public int getModle() {
		return modle;
	}
	
	public void setvolume(int value) {
		volumeView.setVolume(value);
	}
	
	/**
	 * 获取音频路径
	 * 
	 * @return
	 */
	public String getAudioFilePath() {
		return path;
	}
	
	/**
	 * 录音开始标志
	 */
	private static final int recordStart = -1;
	
	/**
	 * 输入语音函数,开始录音
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
    public boolean audioStart() {
		// Returns false only for exceptions other than IllegalStateException. Those show a toast,
		// set error and run audioStop to release the recorder.
		boolean rs = true;
		threadRunning = false;
		try {
			// 开始录音
			onlyShow = true;

			// 设置音源为Micphone
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置文件格式
			if (Build.VERSION.SDK_INT > 9) {
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			}
			// 设置编码
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The file name is "androidVoice" plus the Base64 encoding of the current time in
			// milliseconds, with an .amr extension, inside the audio base directory.
			path = FileHelper.getBasePath("audio") + File.separator + "androidVoice"
					+ Base64.encode("" + System.currentTimeMillis()) + ".amr";

			if (!new File(path).exists()) {
				// 文件不存在，创建一个新的文件
				new File(path).createNewFile();
			}

			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			// threadRunning must be true before the thread starts, or its while loop would end at
			// once. startTime is also set here, before the thread starts.
			threadRunning = true;
			thread =new MyThread();
			startTime = System.currentTimeMillis();
			thread.start();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
		    rs = false;
		    e.printStackTrace();
			ToastUtils.display(mContext, "录音时遇到错误");
			error = true;
			audioStop();
		}
		return rs;
	}
	
	/**
	 * 
	 * <p>录音结束</p>
	 * @return
	 */
	public String audioFinish(){
	    // Returns path in every case. The listener is called only when the recording is at least
	    // 1.5 s long, a listener is set and sendStatus is true.
	    boolean isRecordOk = audioStop();
	    File file = new File(path);
	    // 判断是否有权限
	    if (isRecordOk && mRecorderFinishListener != null && sendStatus) {
	        try {
	            // A file that exists but has zero length is treated as missing recording
	            // permission, and it is deleted.
	            if (file != null && file.exists() && file.length() == 0) { // 录音文件为空 无权限
	                mRecorderFinishListener.noAllowPermission();
	                file.delete();
	            } else { // 有权限
	                // A positive duration reported by MediaPlayerUtils counts as a good recording,
	                // and anything else is reported as an error.
	                int recordTime = MediaPlayerUtils.getAudioDuration(path);
	                if (recordTime > 0) {
	                    mRecorderFinishListener.recorderFinish(path);
	                } else {
	                    mRecorderFinishListener.recorderFinishError();
	                }
	            }
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	            mRecorderFinishListener.recorderFinishError();
	            if (file != null) {
	                file.delete();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            mRecorderFinishListener.recorderFinishError();
	            if (file != null) {
	                file.delete();
	            }
	        }
	    }
	    return path;
	}
	
	/**
	 * 停止录音(录音时长小于1500毫秒则删除文件并返回false)
	 * @return 
	 */
	public boolean audioStop() {
	    boolean isRecordOk = false;
	    // 停止录音
	    try {
	        onlyShow = true;
	        if (mRecorder != null) {
	           threadRunning = false;
	           mRecorder.stop();
	           mRecorder.reset();
	           mRecorder.release();
	           mRecorder = null;
	           
	       }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } catch (Error e) {
	        e.printStackTrace();
	    }
	    
	    
	     // The thread is joined only while its state is RUNNABLE. A thread that is sleeping in its
	     // 100 ms pause is in TIMED_WAITING, so it is not waited for.
	     if(thread!=null && thread.isAlive() && thread.getState() == Thread.State.RUNNABLE){
	         try {
	             thread.join();
	         } catch (InterruptedException e) {
	             e.printStackTrace();
	         }
	     }


	    //录音时间小于1.5s  删除该文件，同时提示用户
	    if ((System.currentTimeMillis() - startTime) < 1500) {
	        // The toast is shown only when more than 2000 ms have passed since the last one and
	        // sendStatus is true. The file is deleted either way.
	        if (System.currentTimeMillis() - preTime > 2000) {
	            preTime = System.currentTimeMillis();
	            if (sendStatus) {
	                ToastUtils.display(mContext, "录音时间太短，无效");
	            }
	        }
	        // 时间低于1.5s，给出提示，取消录音
	        File file = new File(path);
	        if (file != null)
	            file.delete();
	    } else {
	        isRecordOk = true;
	    }
	    return isRecordOk;
	}
	
	/**
	 * 是否发送状态状态
	 */
	private boolean sendStatus = true;
	
	public void setSendStatus(boolean sendStatus) {
		this.sendStatus = sendStatus;
	
		// The cancel display only changes after the first 1.5 s of a recording. startTime is 0
		// until audioStart has run once.
		if(startTime > 0){
			if ((System.currentTimeMillis() - startTime) > 1500) {
				if (sendStatus) { 
					volumeView.toggleCancel(false);
				} else {
					volumeView.toggleCancel(true);
				}
			}
		}
	}
	
	/**
	 * 录音接口
	 */
	public interface RecorderFinishListener{
	    /**
	     * 录音完成
	     * @param path
	     */
	    void recorderFinish(String path);
	    
	    /**
	     * 录音完成init失败
	     */
	    void recorderFinishError();
	    
	    /**
	     * 无权限
	     */
	    void noAllowPermission();
	}
	
	/**
	 * Posts the recordStart marker once, then, while mRecorder is set, posts the current peak
	 * amplitude every 100 ms until threadRunning becomes false.
	 */
	class MyThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				boolean startRecord = false;
				while(threadRunning) {
					
				    if(!startRecord){
				        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.arg1 = recordStart;
                        handler.sendMessage(msg);
                        startRecord = true;
				    }
				    
				    
					if(mRecorder != null) {

						int value = mRecorder.getMaxAmplitude();
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.arg1 = value;
						handler.sendMessage(msg);

						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

	}

}
