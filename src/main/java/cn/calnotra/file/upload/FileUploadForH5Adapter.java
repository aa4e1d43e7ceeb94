/*
 * Backs a list of H5 uploads, one row per file, showing its name, an icon, a progress bar and a
 * button whose text follows the upload status. The rows come from a snapshot of the shared H5
 * upload queue taken at construction. Each row's holder owns a progress listener and a status
 * listener. getView and setListener register these with FileUpload under the file path, and
 * registeredHolders records which holder owns each path so a recycled row can detach its old
 * listeners. Status callbacks change the item's uploadStatus and call notifyDataSetChanged, which
 * redraws the rows and registers their listeners again.
 */
package cn.calnotra.file.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.fileexplorer.FileManager;
import cn.calnotra.activity.fileexplorer.H5FileUploadQuene;
import cn.calnotra.activity.fileexplorer.TFile;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.file.upload.listener.FileUploadProcressListener;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.ViewHolder;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUploadForH5Adapter extends BaseAdapter {

	private static final String TAG = FileUploadForH5Adapter.class.getName();
	/**
	 * Copied once from H5FileUploadQuene, so later changes to the queue do not show here, and
	 * removals made by the cancel button change only this list.
	 */
	private List<H5FileData> updatingFiles;
	private Context context;
	// 文件路径 -> 当前在该路径上注册了监听的行
	private Map<String, HolderView> registeredHolders = new HashMap<String, HolderView>();
	
	/**
	 * Shows the default picture while an icon loads, and caches decoded icons in memory as
	 * RGB_565.
	 */
	private DisplayImageOptions options;
	
	public FileUploadForH5Adapter(Context ctx){
		context = ctx;
		updatingFiles = new ArrayList<H5FileData>();
		if(H5FileUploadQuene.getInstance().getList() != null){
			updatingFiles.addAll(H5FileUploadQuene.getInstance().getList());
		}
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bxfile_file_default_pic)
			.cacheInMemory(true) 
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes appear after the next
	 * notifyDataSetChanged.
	 */
	public List<H5FileData> getList(){
		return updatingFiles;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return updatingFiles.size();
	}

	@Override
	public H5FileData getItem(int position) {
		return updatingFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView ;
		// A new row builds its HolderView once. The cancel listener bound here reads the holder's
		// position at click time, so reusing the row only needs setPosition.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.update_item, null);
			holderView = new HolderView();
			holderView.numProgress = ViewHolder.get(convertView, R.id.num_loading);
			holderView.btn_cancel = ViewHolder.get(convertView, R.id.btn_cancel);
			holderView.fileType = ViewHolder.get(convertView, R.id.fileType);
			holderView.fileName = ViewHolder.get(convertView, R.id.fileName);
			holderView.btn_cancel.setOnClickListener(holderView.onClickListener);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView)convertView.getTag();
		}
		H5FileData data = getItem(position);
		
		final TFile bxFile = data.getBxFile();
		
		// When the row moves to another file, detach the listeners it still holds on the old path.
		if(holderView.filePath != null && !holderView.filePath.equals(bxFile.getFilePath())
				&& registeredHolders.get(holderView.filePath) == holderView){
			// Cleared only while registeredHolders still points at this holder, so a path that
			// another row has since taken keeps that row's listeners.
			FileUpload.getInstance().setUploadShareFileProcressListener(holderView.filePath, null);
			FileUpload.getInstance().setFileUploadListener(holderView.filePath, null);
			registeredHolders.remove(holderView.filePath);
		}
		// 保存文件路径
		holderView.filePath = bxFile.getFilePath();
		// 保存当前position
		holderView.setPosition(position);
		
		// 显示上传文件名
		holderView.fileName.setText(bxFile.getFileName());
		
		// 显示图标
		if(bxFile.getMimeType().equals(TFile.MimeType.IMAGE)){
			// The placeholder is set first so a recycled row does not show the previous file's
			// icon while the thumbnail loads.
			holderView.fileType.setImageResource(R.drawable.bxfile_file_default_pic);
			ImageLoader.getInstance().displayImage(bxFile.getThumbnailUri(), holderView.fileType, options);
		}else{
			String drawableUri = "drawable://" + FileManager.getInstance().getMimeDrawable(bxFile.getMimeType());
			ImageLoader.getInstance().displayImage(drawableUri, holderView.fileType, options);
		}
			
		// Must come after setPosition, because the progress listener filters updates by the
		// filePath copied there.
		setListener(data, bxFile, holderView);
		
		showBtnStatus(holderView.btn_cancel, data.uploadStatus, position, bxFile);
		return convertView;
		
	}
	
	/**
	 * 设置对应的listener
	 */
	protected void setListener(H5FileData data, final TFile bxFile
			, HolderView holderView) {
		// Only rows still uploading hold listeners. The finished statuses pass null for both
		// listeners.
		switch(data.uploadStatus){
		case H5FileData.FILE_UPLOAD_STATUS_ING:
			// 设置进度更新监听
			FileUpload.getInstance().setUploadShareFileProcressListener(bxFile.getFilePath()
					, holderView.procressListener);
			// 设置上传状态监听
			FileUpload.getInstance().setFileUploadListener(bxFile.getFilePath()
					, holderView.fileUploadListener);
			// Records this holder as the owner of the path, which getView checks before it
			// detaches listeners from a reused row.
			registeredHolders.put(bxFile.getFilePath(), holderView);
			//----设置进度条和状态--------------
		    holderView.numProgress.setVisibility(View.VISIBLE);
		    // 从缓存中获取上传进度百分比
		    int perencet = ProgressBarCache.getInstance().getPerencet(bxFile.getFilePath());
	    	// Starts from the cached percentage so a redrawn row does not drop back to zero before
	    	// the next progress callback.
	    	holderView.numProgress.setProgress(perencet);
			break;
		case H5FileData.FILE_UPLOAD_STATUS_FAIL:
		case H5FileData.FILE_UPLOAD_STATUS_SUCCESS:
		case H5FileData.FILE_UPLOAD_STATUS_CANCEL:
			// 隐藏进度条
			holderView.numProgress.setVisibility(View.INVISIBLE);
			FileUpload.getInstance().setUploadShareFileProcressListener(bxFile.getFilePath(), null);
			// 移除上传状态监听
			FileUpload.getInstance().setFileUploadListener(bxFile.getFilePath(), null);
			break;
		}
	}

	/**
	 * Sets a label only for uploading, failed and succeeded, so any other status leaves the
	 * button's current text as it is.
	 */
	protected void showBtnStatus(Button btn, int uploadStatus, int position, TFile bxFile){
		switch(uploadStatus){
		case H5FileData.FILE_UPLOAD_STATUS_ING:
			btn.setText("取消");
			break;
		case H5FileData.FILE_UPLOAD_STATUS_FAIL:
			btn.setText("失败");
			break;
		case H5FileData.FILE_UPLOAD_STATUS_SUCCESS:
			btn.setText("成功");
			// A succeeded row also asks FileUpload to drop the task for this URL and path each
			// time it is drawn.
			FileUpload.getInstance().cancelUploadFileForH5Task(bxFile.getUrl_upload(), bxFile.getFilePath());
			break;
		}
	}
	
	
	/**
	 * Holds the row's views and listeners, which outlive a single getView call. getView rebinds
	 * position and filePath on every call.
	 */
	class HolderView{
		ImageView fileType; 
		TextView fileName;  
		Button btn_cancel;
		NumberProgressBar numProgress;
		String filePath;
		private int position;
		
		/**
		 * Copies filePath into the progress listener, so filePath must be assigned before this
		 * call, as getView does.
		 */
		public void setPosition(int position){
			this.position = position;
			
			if(procressListener != null) {
				procressListener.setNumProgressRef(numProgress);
				procressListener.filePath = filePath;
			}
		}
		
		// 进度更新UI监听，必须设置文件路径，实时更新该文件路径下的进度
		MyFileUploadProcressListener procressListener = new MyFileUploadProcressListener();
		
		/**
		 * Status callbacks find the item by the holder's current position, and the bounds check
		 * skips the update once the list has shrunk below it.
		 */
		FileUploadListener fileUploadListener = new FileUploadListener() {
			@Override
			public void onUploadSuccee(FileUploadData data) {
				
				if(position < getCount()){
					TFile bxFile = getItem(position).getBxFile();
					// 设置文件上传状态  成功
					getItem(position).uploadStatus = H5FileData.FILE_UPLOAD_STATUS_SUCCESS;
					FileUpload.getInstance().cancelUploadFileForH5Task(bxFile.getUrl_upload(), bxFile.getFilePath());
					
					// The redraw runs setListener and showBtnStatus again, which hides the bar and
					// shows the success label.
					notifyDataSetChanged();
				}						
				
			}						
			
			@Override
			public void onFileRepeatedUpload() {
				
			}

			@Override
			public void onCancelUpload(FileUploadData data) {
			}
			
			@Override
			public void onUploadFail(FileUploadData data, int failReason) {
				if(position < getCount()){
					TFile bxFile = getItem(position).getBxFile();
					// 设置文件上传状态  失败
					getItem(position).uploadStatus = H5FileData.FILE_UPLOAD_STATUS_FAIL;
					btn_cancel.setText("失败");
					FileUpload.getInstance().cancelUploadFileForH5Task(bxFile.getUrl_upload(), bxFile.getFilePath());
					notifyDataSetChanged();
				}	
			}
			
			@Override
			public void onPepareFileUpload(FileUploadData data) {
			}
			
			@Override
			public void transferred(long transfered, long total) {
			}
		};
		
		/**
		 * Keeps only a weak reference to the bar, so a listener held under a file path does not
		 * keep a discarded row's view alive.
		 */
		class MyFileUploadProcressListener implements FileUploadProcressListener {
			
			String filePath;

			WeakReference<NumberProgressBar> numProgressRef = null;
			
			public void setNumProgressRef(NumberProgressBar numProgress) {
				this.numProgressRef = new WeakReference<NumberProgressBar>(numProgress);
			}
			
			@Override
			public void onProgressUpdate(String fileUrl, long current, long total) {
				
				if (current > total) {
					return;
				}
				
				SimbaLog.v(TAG, String.format("fileUri=%s, current=%s, total=%s", fileUrl, current, total));
				
				// Updates only for this holder's current path, so a recycled row ignores progress
				// from the file it showed before.
				if (fileUrl != null && fileUrl.equals(filePath)) {
					// For example, 512 of 2048 bytes gives 51200 / 2048 = 25. Multiplying before
					// dividing keeps integer precision.
					int percent =  (int) ((current * 100) / total);
					if (percent > 100) percent = 100;
					if(numProgressRef != null && numProgressRef.get() != null){
						numProgressRef.get().setProgress(percent);
					}
					
				}
			}
		}
		
		 /**
		  * Only an uploading row reacts to a click. If FileUpload confirms the cancel, the item
		  * leaves the list and the redraw moves later rows up.
		  */
		 View.OnClickListener onClickListener = new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if(position < getCount()){
					
					 switch(getItem(position).uploadStatus){
					 case H5FileData.FILE_UPLOAD_STATUS_ING:

						 TFile bxFile = getItem(position).getBxFile();
						 // 取消文件上传
						 boolean result = FileUpload.getInstance().cancelUploadFileForH5Task(bxFile.getUrl_upload(), bxFile.getFilePath());
						 if (result) {
							 // 上传任务取消成功之后，再处理文件列表
							 updatingFiles.remove(position);
						 }
						 break;
					 case H5FileData.FILE_UPLOAD_STATUS_FAIL:
						 break;
					 case H5FileData.FILE_UPLOAD_STATUS_SUCCESS:
						 break;
					 }
					 notifyDataSetChanged();
				 }
			 }
		 };
	}
}
