/*
 * Shows an image message the user sent. Binding a message loads its image: a path beginning with
 * "storage" or "/storage" is shown at once as a local file, and any other value is downloaded with
 * its percentage written to ProgressBarCache and the row's progress bar. A listener records the
 * final state in that cache. Clicking the image opens a pager over the session's image messages,
 * or a single-image screen when none are found; a long click goes to the shared handler.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.ImageActivity;
import cn.calnotra.activitys.ImageViewPagerActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.db.DaoFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 发送图片 消息
 *
 */
public class ToImageMsgView extends ToMsgBaseView {
	
	/**
	 * Image that shows the sent picture and, through its tag, carries the message last bound to
	 * it.
	 */
	protected ImageView mSendImage;
	/**
	 * Download progress bar; may be null when the layout lacks it, and then the image loads with
	 * no progress tracking.
	 */
	protected ProgressBar mProgressBar;
	
	public ToImageMsgView(Context context, MessageOperationListener mListener) {
		super(context, mListener);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		
		mSendImage = (ImageView) convertView.findViewById(R.id.chatmessage_img_mesendimage);
		mProgressBar = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_mesend);
		// Stores the row view under the image-message tag key.
		convertView.setTag(R.id.to_msg_image, convertView);
	}
	
	public void displayMseeageImage(SimbaChatMessage msg)
	{
		// Tags the image with the message so later handlers can tell which message it shows.
		mSendImage.setTag(msg);
		if(mProgressBar!=null)
		{
			//判断网络还是本地
			if(msg.mContent.startsWith("storage")||msg.mContent.startsWith("/storage"))
			{
				mProgressBar.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://"+msg.mContent, mSendImage, SimbaApplication.roundOptions);
			}
			else
			{
				// Links this progress bar to the image URI in the shared cache before the download
				// starts.
				ProgressBarCache.getInstance().put(mProgressBar, msg.mContent);
				ImageLoader.getInstance().displayImage(msg.mContent, mSendImage, SimbaApplication.roundOptions, createImageLoadingListener(),new ImageLoadingProgressListener(){

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// A zero total gives no percentage; for example, 512 of 2048 bytes gives
						// (int)(512*100.0/2048) = 25.
						if(total!=0)
						{
							int progress = (int) (current*100.0/total);
							ProgressBarCache.getInstance().put(imageUri,progress);
							if(mProgressBar!=null)
							{
								mProgressBar.setProgress(progress);
							}
						}
					}
					
				});	
			}
		}
		else
		{
			// Without a progress bar, the same local and remote paths are loaded with no
			// listeners.
			if(msg.mContent.startsWith("storage")||msg.mContent.startsWith("/storage"))
				ImageLoader.getInstance().displayImage("file://"+msg.mContent, mSendImage, SimbaApplication.roundOptions);
			else
				ImageLoader.getInstance().displayImage(msg.mContent, mSendImage, SimbaApplication.roundOptions);
		}
	}
	/**
	 * Writes the final state of each download to ProgressBarCache: 100 when it completes, 0 when
	 * it is cancelled or fails. A start is not recorded.
	 */
	private ImageLoadingListener createImageLoadingListener() {
	    return new ImageLoadingListener() {

	        @Override
	        public void onLoadingCancelled(final String imageUri,final View view) {
	        	ProgressBarCache.getInstance().put(imageUri, 0);
	        }

	        @Override
	        public void onLoadingComplete(final String imageUri, final View view,final Bitmap loadedImage) {
	        	ProgressBarCache.getInstance().put(imageUri, 100);
	        }

	        @Override
	        public void onLoadingFailed(final String imageUri, final View view,final FailReason failReason) {
	        	ProgressBarCache.getInstance().put(imageUri, 0);
	        }

	        @Override
	        public void onLoadingStarted(final String imageUri, final View view) {
	           
	        }

	    };
	}
	
	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_image, null);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		
		displayMseeageImage(msg);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		mSendImage.setOnLongClickListener(mLongClickListener);
		mSendImage.setOnClickListener(imageClickListener);
	}
	
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Type 2 is the type the resend switch in the base view uploads as an image; the
			// lookup covers the image URLs for this session, user and contact type.
			String[] imgUrls = DaoFactory.getInstance().getChatRecordDao().searchImageUrlMsgType(msg.mSessionid, msg.mCcUserid, msg.mContactType, 2);
			Intent intent;
			// With one or more URLs, the pager gets the whole list. Both screens get the clicked
			// image as "imgUrl".
			if (null != imgUrls && imgUrls.length > 0) {
				intent=new Intent(mContext, ImageViewPagerActivity.class);
				intent.putExtra("imgUrls", imgUrls);
				
			}else {
				intent=new Intent(mContext, ImageActivity.class);
			}
			intent.putExtra("imgUrl", msg.mContent);
			mContext.startActivity(intent);
		}
	};

}
