/*
 * Shows an incoming offline-file chat message and drives its download. initView finds the widgets,
 * and initComponentValue fills in the name, size and icon, then asks FileLoader for the file's
 * current state to choose the status text. Tapping the row checks that state again and then starts
 * a download, cancels a running one, or opens a file already on disk. setFileDownLoadListener
 * starts the load and sends its callbacks back to the row. The progress bar's tag holds the file
 * URL, and every callback compares it with the callback's URI, so a row that now shows another
 * message ignores old events.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

/**
 * 接收离线文文件
 */
public class FromOfflineFileMsgView extends FromMsgBaseView 
{

    /**
     * Widgets found in initView; they are null until initView has run.
     */
    protected LinearLayout contentLayout;
	protected ImageView fileIconImg;
	protected TextView filenameText;
	protected NumberProgressBar progressBar;
	protected TextView fileStatusText;
	protected TextView fileSizeText;
	
	
	public FromOfflineFileMsgView(Context context, MessageOperationListener longClickListener) {
		super(context, longClickListener);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) 
	{
		super.initComponentValue(position,msg);
		
		// The widgets are passed as final parameters so the anonymous listeners below can capture
		// them.
		displayOfflineFile(msg,contentLayout,fileIconImg,progressBar,filenameText, fileStatusText,fileSizeText);

	}

	
	@Override
	protected View inflateView() 
	{
		return mInflater.inflate(R.layout.list_say_item_from_offlinefile, null);
	}


	@Override
	protected void initEvent() 
	{
		super.initEvent();
		
		// displayOfflineFile sets its own long-click listener on this same layout, which replaces
		// this one whenever it runs afterwards.
		contentLayout.setOnLongClickListener(mLongClickListener);
				
	}

	/**
	 * 初始化视图组建
	 */
	@Override
	protected void initView(View convertView) {
		
		super.initView(convertView);
		
		contentLayout=(LinearLayout)convertView.findViewById(R.id.chatmessage_layout_form_file);
		fileIconImg=(ImageView)convertView.findViewById(R.id.chatmessage_img_form_fileicon);
		filenameText=(TextView)convertView.findViewById(R.id.chatmessage_text_form_filename);
		fileStatusText=(TextView)convertView.findViewById(R.id.chatmessage_text_form_filestatus);
		progressBar=(NumberProgressBar)convertView.findViewById(R.id.chatmessage_form_offlinefileprogressbar);
		fileSizeText=(TextView)convertView.findViewById(R.id.chatmessage_text_form_filesize);
		
		//隐藏进度框
		progressBar.setVisibility(View.INVISIBLE);
		
		// Storing the holder under this key lets a reused row view give back this object.
		convertView.setTag(R.id.from_msg_offlinefile, this);
	}
	
	/**
	 * Does nothing when the message has no offline file, so the widgets keep whatever they showed
	 * before.
	 */
	private void displayOfflineFile(final SimbaChatMessage msg,final ViewGroup contentLayout,final ImageView fileIconImg,final NumberProgressBar progressBar,final TextView filenameText,final TextView fileStatusText,final TextView fileSizeText) 
	{
		if(msg.getOfflineFile()!=null)
		{
			final OfflineFileBean offlineFile=msg.getOfflineFile();
			
			//显示文件名
			filenameText.setText(TextUtil.getFliteStr(msg.getOfflineFile().filename));
			
			// A size of 0 counts as unknown and hides the size text, for example for a bean whose
			// size was never filled in.
			if(offlineFile.filesize==0)
			{
				fileSizeText.setVisibility(View.GONE);
			}
			else
			{
				fileSizeText.setVisibility(View.VISIBLE);
				
				fileSizeText.setText(FileUtils.getFileSize(offlineFile.filesize));
			}
			
			//显示文件图标
			SimbaImageLoader.displayFileTypeIcon(fileIconImg, msg.getOfflineFile().filename);
			
			
			//隐藏进度框
			progressBar.setVisibility(View.INVISIBLE);
			// onSdCardIsNotExist disables the status text, so it is enabled again here; otherwise
			// a reused row would stay disabled.
			fileStatusText.setEnabled(true);
			// The tag is set before the state query so that progress callbacks for this URL pass
			// the tag check.
			progressBar.setTag(offlineFile.url);
			
			// The state callback picks the status text: not started (or failed, if loadFail is
			// set), no SD card, waiting or loading (progress restored and listeners attached
			// again), or already on disk (shown as openable).
			FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, offlineFile.url,offlineFile.filename,new FileLoadStatusListener()
			{
				@Override
				public void onUnStart() 
				{
					// loadFail is set on the bean by onLoadingFailed, so a failed download still
					// shows as failed when the row is bound again.
					if(!offlineFile.loadFail)
					{
						fileStatusText.setText(R.string.unstart_download);
					}
					else
					{
						fileStatusText.setText(R.string.file_download_fail);
					}
				}

				@Override
				public void onSdCardIsNotExist() 
				{
					fileStatusText.setText(R.string.unstart_download);
					fileStatusText.setEnabled(false);
				}

				@Override
				public void onFileWaitLoading() 
				{
					fileStatusText.setText(R.string.cancel_download);
					progressBar.setTag(offlineFile.url);
					// Restores the last percentage cached for this URL, so a row redrawn in the
					// middle of a download does not start from zero.
					progressBar.setProgress(ProgressBarCache.getInstance().getPerencet(offlineFile.url));
					// Calls loadFile again for the running download so its callbacks reach the
					// widgets of this row.
					setFileDownLoadListener(fileStatusText,fileSizeText, progressBar, offlineFile);
				}

				@Override
				public void onFileLoading() 
				{
					fileStatusText.setText(R.string.cancel_download);
					progressBar.setTag(offlineFile.url);
					progressBar.setProgress(ProgressBarCache.getInstance().getPerencet(offlineFile.url));
					setFileDownLoadListener(fileStatusText,fileSizeText, progressBar, offlineFile);
				}

				@Override
				public void onAlreadyExists(String filepath) 
				{
					// The size shown is read from the file on disk, not from the bean.
					displayFileSizeText(fileSizeText,filepath);
					
					fileStatusText.setText(R.string.open);
					SimbaImageLoader.displaySDFileRoundImage(fileIconImg,filepath,msg.getOfflineFile().filename);
				}
			});
				
							
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// The state is queried again at click time because it may have changed since
					// the row was bound.
					FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, offlineFile.url,offlineFile.filename,new FileLoadStatusListener()
					{
						@Override
						public void onUnStart() 
						{
							// Not started: the first tap starts the download.
							setFileDownLoadListener(fileStatusText,fileSizeText, progressBar, offlineFile);
							
							fileStatusText.setText(R.string.cancel_download);
						}

						// With no SD card, a tap does nothing.
						@Override
						public void onSdCardIsNotExist() 
						{
							
						}

						@Override
						public void onFileWaitLoading() 
						{
							// Waiting or loading: a tap cancels the download and resets the bar to
							// hidden and 0.
							FileLoader.getInstance().cancelFileDownload(offlineFile.url);
							
							progressBar.setVisibility(View.INVISIBLE);
							progressBar.setProgress(0);
							
							fileStatusText.setText(R.string.downloading);
						}
	
						@Override
						public void onFileLoading()
						{
							FileLoader.getInstance().cancelFileDownload(offlineFile.url);
							progressBar.setVisibility(View.INVISIBLE);
							progressBar.setProgress(0);
							
							fileStatusText.setText(R.string.downloading);
						}

						@Override
						public void onAlreadyExists(String filepath) 
						{
							// The file is on disk, so a tap opens it through FileLoader.
							FileLoader.openFile(mContext, SimbaApplication.offlineOptions, offlineFile.url, offlineFile.filename);
						}
					});
				}
			});	
			
			contentLayout.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v) {
					displayFunDialog();
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});
			
		}
		
		
		
	}

	/**
	 * 设置下载文件下载监听器
	 */
	public void setFileDownLoadListener(final TextView statusText,final TextView fileSizeText,final NumberProgressBar progressbar,final OfflineFileBean offlineFile) {
		// A null bean starts no download.
		if(offlineFile==null){
			return;
		}
		final String url=offlineFile.url;
		final String fileName=offlineFile.filename;
		// Registers the bar with ProgressBarCache under the URL, and tags the bar with the URL for
		// the callback checks below.
		ProgressBarCache.getInstance().put(progressbar,url);
		progressbar.setTag(url);
		FileLoader.getInstance().loadFile(progressbar, url, fileName,-1, new FileLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri) {
				Object tag = progressbar.getTag();
				if(tag==null){
					return;
				}
				String tagStr=(String) tag;
				// Every callback in this method starts with this check. If the bar now holds
				// another URL, the event belongs to another message and is dropped.
				if(tagStr==null||(!tagStr.equals(imageUri))){
					return;
				}
				progressbar.setProgress(ProgressBarCache.getInstance().getPerencet(imageUri));	
				progressbar.setVisibility(View.VISIBLE);
				statusText.setText(R.string.cancel_download);
			}
			@Override
			public void onLoadingFailed(String imageUri, String message) {
				Object tag = progressbar.getTag();
				if(tag==null){
					return;
				}
				String tagStr=(String) tag;
				if(tagStr==null||(!tagStr.equals(imageUri))){
					return;
				}
				
				progressbar.setProgress(0);
				progressbar.setVisibility(View.INVISIBLE);
				
				// Marks the bean as failed so that onUnStart later shows the failure text instead
				// of "not started".
				offlineFile.loadFail=true;
				statusText.setText(R.string.file_download_fail);
				ToastUtils.display(mContext, R.string.file_download_fail);
			}
			@Override
			public void onLoadingComplete(String imageUri, String path) {
				Object tag = progressbar.getTag();
				if(tag==null){
					return;
				}
				String tagStr=(String) tag;
				if(tagStr==null||(!tagStr.equals(imageUri))){
					return;
				}
				
				progressbar.setProgress(0);
				progressbar.setVisibility(View.INVISIBLE);
				
				statusText.setText(R.string.open);
				
				// msg and fileIconImg here are the view's fields, not parameters, so they refer to
				// the message bound when the download finishes.
				displayFileSizeText(fileSizeText,path);
				
				SimbaImageLoader.displaySDFileRoundImage(fileIconImg,path,msg.getOfflineFile().filename);
				
			}
			@Override
			public void onLoadingCancelled(String imageUri) {
				Object tag = progressbar.getTag();
				if(tag==null){
					return;
				}
				String tagStr=(String) tag;
				if(tagStr==null||(!tagStr.equals(imageUri))){
					return;
				}
				progressbar.setProgress(0);
				progressbar.setVisibility(View.INVISIBLE);
				statusText.setText(R.string.unstart_download);
			}
		},new FileLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, long current,
					long total) {
				Object tag = progressbar.getTag();
				if(tag==null){
					return;
				}
				String tagStr=(String) tag;
				if(tagStr==null||(!tagStr.equals(imageUri))){
					return;
				}
				// Also requires the URI to match the URL this download was started with.
				if(imageUri!=null&&imageUri.equals(url)){
					if(total!=0){
						// Whole percent: current 512 and total 2048 give 51200 / 2048 = 25. A
						// total of 0 is skipped to avoid dividing by zero.
						int perencet=(int) ((current*100)/total);
						progressbar.setProgress(perencet);
						// Caches the percent so that onFileWaitLoading and onFileLoading can
						// restore it after the row is bound again.
						ProgressBarCache.getInstance().put(imageUri, perencet);
					}
				}
				// The bar is shown even when total is 0 and no percent was set.
				progressbar.setVisibility(View.VISIBLE);
			}
		}, SimbaApplication.offlineOptions);
		
	}
	
	/**
	 * Hides the size text when the path is null or the file does not exist; otherwise shows the
	 * file's real length in formatted form.
	 */
	private void displayFileSizeText(final TextView fileSizeText, String path) 
	{
		if(path==null)
		{
			fileSizeText.setVisibility(View.GONE);
		}
		else
		{
			File file=new File(path);
			if(file!=null&&file.exists())
			{
				
				fileSizeText.setVisibility(View.VISIBLE);
				
				fileSizeText.setText(FileUtils.getFileSize(file.length()));
			}
			else
			{
				fileSizeText.setVisibility(View.GONE);
			}
		}
		

	}
}
