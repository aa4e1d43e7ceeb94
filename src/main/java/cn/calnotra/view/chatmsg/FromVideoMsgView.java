/*
 * Shows an incoming video message. If msg.mContent names a file that exists, its thumbnail is
 * shown; otherwise the row shows the remote thumbnail, the file size and the download state on a
 * circular progress bar. Tapping the thumbnail or the play icon plays the local file, or else
 * calls download() with the body's video URL. Download callbacks compare the bar's tag, set to
 * that URL, with the callback URI so events for another message are ignored. On completion the
 * local path is written into msg.mContent and inserted through the chat record DAO, so later
 * bindings find the file.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.video.CircularProgressBar;
import cn.calnotra.activitys.video.VideoPreviewActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.VideoMsgBody;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 接收视频
 */
public class FromVideoMsgView extends FromMsgBaseView
{

	protected ImageView mIvThumb;

	protected ImageView mIvPlay;
	//视频时长
    protected TextView mVideoDurationText;
    //文件大小
    protected TextView mFileLengthText;
	//进度条
	protected CircularProgressBar mPbMediaProgress;

	protected View parentView;

	public FromVideoMsgView(Context context, MessageOperationListener longClickListener) {
		super(context, longClickListener);
	}


	@Override
	protected void initView(View convertView) {
		super.initView(convertView);

		mPbMediaProgress = (CircularProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
		mIvThumb = (ImageView) convertView.findViewById(R.id.chatting_item_video_image);
		mIvPlay = (ImageView) convertView.findViewById(R.id.chatting_item_video_play);
		parentView = convertView.findViewById(R.id.parent_view);

	    mFileLengthText=(TextView)convertView.findViewById(R.id.chat_video_text_filelength);
	    mVideoDurationText=(TextView)convertView.findViewById(R.id.chat_video_text_duration);

		convertView.setTag(R.id.from_msg_video, this);
	}


	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_video, null);
	}

	
	/**
	 * Formats body.duration as minutes and seconds. For example, 125 gives "2:05", 7 gives "0:07"
	 * and 42 gives "0:42". A null body leaves the text unchanged, and 0 or less hides it.
	 */
	private void displayDuration() 
	{
		if(body!=null)
		{
			if(body.duration>0)
			{
				mVideoDurationText.setVisibility(View.VISIBLE);
				
				//超过一分钟
				if(body.duration>=60)
				{
					long seconds=body.duration%60;
					mVideoDurationText.setText(body.duration/60+(seconds<10?":0":":")+seconds);
				}
				else if(body.duration<10)
				{
					mVideoDurationText.setText("0:0"+body.duration%60);
				}
				else
				{
					mVideoDurationText.setText("0:"+body.duration%60);
				}
			}
			else
			{
				mVideoDurationText.setVisibility(View.GONE);
			}
		}
	}


	private void displayFileSize() {

	}


	/**
	 * Set on every bind; the click listener loads it from the DAO when it is still null.
	 */
	private VideoMsgBody body=null;
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		// Clearing the tag first makes callbacks from an earlier binding fail the tag check until
		// a new URL is set.
		mPbMediaProgress.setTag(null);
		this.body = msg.getVideoBody();
		final File file=new File(msg.mContent);
		
		displayDuration();

		// A local file exists: it shows its own thumbnail and hides the size.
		if (file != null && file.exists()) {
			SimbaImageLoader.displayVideoImage(mIvThumb, msg.mContent);
			mFileLengthText.setVisibility(View.INVISIBLE);
		} else if (body != null) {
			
			if(body.fileSize>0){
			
    			mFileLengthText.setVisibility(View.VISIBLE);
    			mFileLengthText.setText(FileUtils.getFileSize(body.fileSize));
			}
			else
			{
				mFileLengthText.setVisibility(View.INVISIBLE);
			}
			// The tag is set to the video URL so that the download callbacks for it pass the tag
			// check.
			mPbMediaProgress.setTag(body.videoUrl);
			
			FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.videoOptions, body.videoUrl,body.fileName,new FileLoadStatusListener()
			{

				@Override
				public void onUnStart() 
				{
					mPbMediaProgress.setVisibility(View.INVISIBLE);
					mPbMediaProgress.setProgress(0);
				}

				@Override
				public void onAlreadyExists(String filePath) 
				{
					mPbMediaProgress.setVisibility(View.INVISIBLE);
					mPbMediaProgress.setProgress(0);
				}

				@Override
				public void onFileWaitLoading() 
				{
					// Uses the cached percentage, so a bar drawn again in the middle of a download
					// shows the progress already made.
					int perencet = ProgressBarCache.getInstance().getPerencet(body.videoUrl);
					if (perencet >= 0) 
					{
						mPbMediaProgress.setProgress(perencet);
					}
					
					mPbMediaProgress.setVisibility(View.VISIBLE);
					mPbMediaProgress.setProgress(ProgressBarCache.getInstance().getPerencet(body.videoUrl));
				}

				@Override
				public void onFileLoading() 
				{
					mPbMediaProgress.setVisibility(View.VISIBLE);
					
					int perencet = ProgressBarCache.getInstance().getPerencet(body.videoUrl);
					if (perencet >= 0) 
					{
						mPbMediaProgress.setProgress(perencet);
					}
					mPbMediaProgress.setProgress(ProgressBarCache.getInstance().getPerencet(body.videoUrl));
				}

				@Override
				public void onSdCardIsNotExist() 
				{
					mPbMediaProgress.setVisibility(View.INVISIBLE);
					mPbMediaProgress.setProgress(0);
				}
			});
			// No local file yet, so the thumbnail comes from the remote image URL.
			ImageLoader.getInstance().displayImage(body.imageUrl, mIvThumb,SimbaApplication.roundOptions);
		} 
		else
		{
			// With neither a local file nor a body, an error image is shown.
			mIvThumb.setImageResource(R.drawable.image_download_error);
		}
	}

	public void download(final String mUrl, final String mFileName) {
		// An empty URL or file name starts nothing.
		if(TextUtil.isEmpty(mUrl)||TextUtil.isEmpty(mFileName)){
			return;
		}
		ProgressBarCache.getInstance().put(mPbMediaProgress, mUrl);
		FileLoader.getInstance().loadFile(mPbMediaProgress, mUrl, mFileName,-1, new FileLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri) {
				Object tag = mPbMediaProgress.getTag();
				if (tag == null) {
					return;
				}
				String tagStr = (String) tag;
				if (tagStr == null || (!tagStr.equals(imageUri))) {
					return;
				}
				mPbMediaProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, String message) {
				Object tag = mPbMediaProgress.getTag();
				if (tag == null) {
					return;
				}
				String tagStr = (String) tag;
				if (tagStr == null || (!tagStr.equals(imageUri))) {
					return;
				}
				mPbMediaProgress.setProgress(0);
				mPbMediaProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, String path) {
				Object tag = mPbMediaProgress.getTag();
				if (tag == null) {
					return;
				}
				String tagStr = (String) tag;
				if (tagStr == null || (!tagStr.equals(imageUri))) {
					return;
				}
				
				// Saves the downloaded path on the message and inserts it, so the next binding
				// takes the local-file branch.
				msg.mContent = path;
				
				SimbaLog.i(MsgBaseView.class.getSimpleName(), String.format("id=%s/n,url=%s,/nfilepath=%s,/nname=%s", msg.id,imageUri,path,mFileName));
				
				DaoFactory.getInstance().getChatRecordDao().insert(msg);
				
				SimbaImageLoader.displayVideoImage(mIvThumb, msg.mContent);
				
				//进度条消失
				mPbMediaProgress.setProgress(0);
				mPbMediaProgress.setVisibility(View.INVISIBLE);
				//文件大小不显示
				mFileLengthText.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri) {
				mPbMediaProgress.setProgress(0);
				mPbMediaProgress.setVisibility(View.INVISIBLE);
			}
		}, new FileLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, long current,
					long total) {
				Object tag = mPbMediaProgress.getTag();
				if(tag==null){
					return;
				}
				String tagStr=(String) tag;
				if(tagStr==null||(!tagStr.equals(imageUri))){
					return;
				}
				if(imageUri!=null&&imageUri.equals(mUrl)){
					if(total!=0){
						// Whole percent: current 3,000,000 and total 4,000,000 give 75. A total of
						// 0 is skipped.
						int perencet=(int) ((current*100)/total);
						mPbMediaProgress.setProgress(perencet);
						mPbMediaProgress.setVisibility(View.VISIBLE);
					}
				}
			}
		}, SimbaApplication.videoOptions);
	}

	/**
	 * 源生预览视频
	 */
	View.OnClickListener videoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the file exists, it is previewed. If not, body is loaded by msg.id when missing,
			// and the tag is set before download() so its callbacks pass the check.
			File file=new File(msg.mContent);
			if(file!=null&&file.exists()){
				VideoPreviewActivity.startVideoPreviewPlay(mContext, msg.mContent);
			}else{
					if(body == null){
						body = DaoFactory.getInstance().getVideoMsgBodyDao().search(msg.id);
					}
					if(body!=null){
						mPbMediaProgress.setTag(body.videoUrl);
						download(body.videoUrl,body.fileName);
					}
			}
		}

	};

	@Override
	protected void initEvent() {
		super.initEvent();
		// The play icon and the thumbnail share one click action.
		mIvPlay.setOnClickListener(videoOnClickListener);
		mIvThumb.setOnClickListener(videoOnClickListener);
	}
}
