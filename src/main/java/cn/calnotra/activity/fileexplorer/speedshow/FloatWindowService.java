/*
 * An unbound service that starts uploads for the files the user chose and keeps a floating
 * progress window on screen while they run. The first start command schedules a timer that, every
 * TIME_SPAN ms, has MyWindowManager create the small window or refresh it on the main thread. Each
 * upload's listener moves its TFile from FileManager's chosen list to its updating list and writes
 * the percent the big window shows. The listener removes the file on success, failure or cancel.
 * When the updating list empties the service stops itself, and onDestroy cancels the timer and
 * removes both windows.
 */
package cn.calnotra.activity.fileexplorer.speedshow;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.calnotra.activity.fileexplorer.FileManager;
import cn.calnotra.activity.fileexplorer.TFile;
import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.file.upload.FileUpload;
import cn.calnotra.file.upload.FileUploadData;
import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service implements Constants {

    /**
     * Created while the service is built on the main thread, so runnables posted from the timer
     * thread run window code on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * 定时器，定时检测当前应该创建小悬浮窗还是刷新悬浮窗数据。
     */
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This guard keeps repeated start commands from scheduling a second timer.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RefreshTask(), 0, TIME_SPAN);
        }
        
        FileUpload fileUpload=FileUpload.getInstance();
        
        // Iterates a copy because onPepareFileUpload removes entries from the chosen list.
        List<TFile> chooseFiles=new ArrayList<TFile>(FileManager.getInstance().getChoosedFiles());
        for(TFile file:chooseFiles){
            // Files already uploading are skipped, so a repeated start command does not upload
            // them twice; the flag is set in onPepareFileUpload.
            if(!file.isUpLoading){
	        fileUpload.uploadShareSpaceFile(String.valueOf(file.getClan_id()),file.getFold_id(), file.getFilePath(), getFileUploadListener(file));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        timer.cancel();
        timer = null;
        MyWindowManager.removeBigWindow(getApplicationContext());
        MyWindowManager.removeSmallWindow(getApplicationContext());
    }
    
    public FileUploadListener getFileUploadListener(final TFile file) {
	
	final FileManager bfm	= FileManager.getInstance();
	
	FileUploadListener listener = new FileUploadListener() {
	    
	    @Override
	    public void transferred(long num, long fileSize) {
		if (fileSize > 0) {
		    // Multiplying before dividing keeps integer precision: 250 of 1000 bytes gives 25000 /
		    // 1000 = 25. A zero or negative size yields 0 instead of dividing by zero.
		    file.percent = (int) (float) (100L * num / fileSize);
		} else {
		    file.percent = 0;
		}
	    }

	    @Override
	    public void onUploadSuccee(FileUploadData fileUploadInfo) {
		removeUploadFile(file);
	    }

	    @Override
	    public void onUploadFail(FileUploadData fileUploadInfo, int errCode) {
		// Shows the upload's own error message when there is one, otherwise a generic failure
		// text; either way the file then leaves the updating list.
		if( !TextUtil.isEmpty(fileUploadInfo.uploadErrorMsg)){
                    ToastUtils.display(SimbaApplication.mContext, fileUploadInfo.uploadErrorMsg);
                }else{
                    ToastUtils.display(SimbaApplication.mContext,"文件上传失败");
                }
		
		removeUploadFile(file);
	    }

	    @Override
	    public void onPepareFileUpload(FileUploadData fileUploadInfo) {
		System.out.println("onPepareFileUpload");

		// Setting the flag, moving the file between the two FileManager lists and posting
		// FILE_CLICK together make the file show as in progress and keep it from being started
		// again.
		file.isUpLoading = true;
		bfm.getUpdatingFiles().add(file);
		bfm.getChoosedFiles().remove(file);
                EventBus.getDefault().post(EventConstant.EventUploadFile.FILE_CLICK);
	    }

	    @Override
	    public void onFileRepeatedUpload() {
		
	    }
	    
	    @Override
	    public void onCancelUpload(FileUploadData fileUploadInfo) {
		System.out.println("onCancelUpload");
		removeUploadFile(file);
	    }
	};
	return listener;
    }
    
    private void removeUploadFile(TFile file){
	// Called on success, failure and cancel. Once the list is empty the service stops, which
	// triggers onDestroy and removes the windows.
	FileManager.getInstance().getUpdatingFiles().remove(file);
	if(FileManager.getInstance().getUpdatingFiles().isEmpty()){
	    stopSelf();
	}
    }

    /**
     * Runs on the Timer's own thread, so all window work is posted to the handler rather than done
     * here.
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // 悬浮窗未显示则创建小悬浮窗，否则刷新数据
            if (!MyWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.createSmallWindow(getApplicationContext());
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.updateViewData(getApplicationContext());
                    }
                });
            }

        }
    }
}
