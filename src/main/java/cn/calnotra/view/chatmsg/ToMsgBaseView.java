/*
 * Shared base for rows of messages the user sent. It finds the send-failure icon and send progress
 * bar, and redraws them from the message's send status on each bind. A click on the failure icon
 * resends the message by its type. While a send is in progress, a listener is registered in
 * MessageSendStatusCache under the message id. When that send succeeds or fails, the listener
 * redraws the same two views. Subclasses call super in initView, initComponentValue and initEvent
 * so these views and handlers are set up.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.calnotra.activity.R;
import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.file.upload.FileUpload;
import cn.calnotra.file.upload.listener.SimpleOfflineFileUploadListener;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.image.UploadFileManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 各个关于发送的类的公共父类
 *
 */
public abstract class ToMsgBaseView extends MsgBaseView {
	
	public ToMsgBaseView(Context context, MessageOperationListener mListener) {
		super(context, mListener);
	}
	
	protected ImageView mSendFailImg;
	protected ProgressBar mSendStatusProgressBar;
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		
		mSendFailImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_sendstate_failed);
		mSendStatusProgressBar = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_sendstatus);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		
		displayMsgSendStatus(msg,mSendFailImg,mSendStatusProgressBar);
	}
	
	@Override
	protected void initEvent() {
		// The failure icon may be absent from the layout, so a click listener is set only when it
		// was found.
		if(mSendFailImg!=null)
			mSendFailImg.setOnClickListener(failImageClickListener);
	}
	
	View.OnClickListener failImageClickListener =new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0) {
			//正在发送或已发送成功时，不执行点击事件
			if (msg.mMsgSendStatus == SimbaChatMessage.SENDMSGING
					|| msg.mMsgSendStatus == SimbaChatMessage.SENDMSGSUCCEE) {
				return;
			}
			// The status is set to sending before the permission and online checks, so a second
			// click returns early at the check above.
			msg.mMsgSendStatus = SimbaChatMessage.SENDMSGING;

			boolean isForbidden = CurrentChatData.getInstance()
					.validateSendChatRight(mContext, msg.getContact());
			
			// 有发送权限且在线时才重发并刷新列表显示
			if (!isForbidden && AotImCom.getInstance().isOnLine()) {
				switch (msg.mMsgType) {
				case 1:
					AotImCom.getInstance().sendChatMessage(msg);
					break;
				case 2:

					// A local file (under storage, or any path that exists) is uploaded itself. For a
					// remote image, the file is taken from the image loader's disk cache, keyed by its URI.
					if (msg.mContent.startsWith("storage")
							|| msg.mContent.startsWith("/storage") || new File(msg.mContent).exists()) {
						UploadFileManager.getInstance().uploadImage(
								new File(msg.mContent), false, msg);
					} else {
						UploadFileManager.getInstance().uploadImage(
								ImageLoader.getInstance().getDiskCache()
										.get(msg.mContent), false, msg);
					}

					break;
				case 3:
					// Audio is uploaded again from the file path stored in the content.
					UploadFileManager.uploadAudioFile(new File(msg.mContent),
							msg);
					break;
				case 9: {
					// A video message is rebuilt into an upload bean and its file is uploaded
					// again.
					VideoMsgBean uploadBean = VideoMsgBean.createViewMsg(msg);
					UploadFileManager.uploadVideoFile(uploadBean);
				}

					break;
				case 7: {
					OfflineFileBean offlineFileBean = msg.getOfflineFile();
					// An offline file is sent again only when the message still carries its file
					// bean; the current time in milliseconds is passed as a string.
					if (offlineFileBean != null) {
						FileUpload.getInstance().sendOfflineFileMsg(
								offlineFileBean.url,
								offlineFileBean.filename,
								offlineFileBean.url,
								String.valueOf(System.currentTimeMillis()),
								offlineFileBean.filesize, msg.getContact(),
								new SimpleOfflineFileUploadListener());
					}
				}
					break;
				// Types 1 and 4, and any other type, are resent as a plain chat message.
				case 4:
					AotImCom.getInstance().sendChatMessage(msg);
					break;
				default:
					AotImCom.getInstance().sendChatMessage(msg);
					break;
				}

				// The list is redrawn so the row shows the new sending status.
				if (mMessageOperationListener != null)
					mMessageOperationListener.refreshData();
				else {
					if (mMessageOperationListener != null)
						mMessageOperationListener.refreshData();
				}
			}
		}
	};
	
	//自定义实现MessageSendStatusListener接口
		class MyMessageSendStatusListener implements MessageSendStatusCache.MessageSendStatusListener
		{
			Reference<ImageView> mImageViewRef;
			Reference<ProgressBar> mProgressBarRef;
			public MyMessageSendStatusListener(ImageView img,ProgressBar pb)
			{
				mImageViewRef = new WeakReference<ImageView>(img);
				mProgressBarRef = new WeakReference<ProgressBar>(pb);
			}
			@Override
			public void onSuccee(String msgid) {
				
				// Compares the id with the message bound to the view when the callback runs. Ids
				// for other messages are ignored.
				if(msgid!=null && msgid.equals(msg.id))
				{
					ImageView img = null;
					ProgressBar pb =null;
					if(mImageViewRef!=null)
						img = mImageViewRef.get();
					if(mProgressBarRef!=null)
						pb = mProgressBarRef.get();
					
					// If either view has been cleared, a null is passed and displayMsgSendStatus
					// draws nothing.
					displayMsgSendStatus(msg,img,pb);
				}
			}

			@Override
			public void onFail(String msgid) {
				// Success and failure are handled alike: each redraws from the message's current
				// status.
				onSuccee(msgid);
			}
			
		}
		
		/**
		 * Works only when both views exist. For messages from other people, both indicators are
		 * hidden.
		 */
		public void displayMsgSendStatus(SimbaChatMessage msgBean,ImageView mSendFailImg,ProgressBar mSendStatusProgressBar)
		{
			//设置发送状态
			if (mSendFailImg != null && mSendStatusProgressBar != null) {
				//我自己发的消息
				if(msgBean.isMyTalk())
				{
					mSendFailImg.setTag(msgBean);
					switch (msgBean.mMsgSendStatus) {
					// Status 0 hides both indicators, and status 1 shows the failure icon without
					// the spinner.
					case 0:
						mSendFailImg.setVisibility(View.GONE);
						mSendStatusProgressBar.setVisibility(View.GONE);
						
						break;
					case 1:
						mSendFailImg.setVisibility(View.VISIBLE);
						mSendStatusProgressBar.setVisibility(View.GONE);
						break;
					case 2:
						
						mSendFailImg.setVisibility(View.GONE);
						
						int status = MessageSendStatusCache.getInstance().get(msgBean.id);
						
						//如果需要从缓存中获取信息，发现缓里中已经是成功或者发送失败了
						if(status==0 || status==1)
						{
							mSendStatusProgressBar.setVisibility(View.GONE);
							msgBean.mMsgSendStatus = status;
							MessageSendStatusCache.getInstance().remove(msgBean.id);
							if(status==1)
								mSendFailImg.setVisibility(View.VISIBLE);
						}
						else
						{
							mSendStatusProgressBar.setVisibility(View.VISIBLE);
							// While the send is pending, the spinner stays up and a listener is
							// registered under the message id to redraw these views later.
							MessageSendStatusCache.getInstance().put(msgBean.id, new MyMessageSendStatusListener(mSendFailImg,mSendStatusProgressBar));
						}
						break;
						// Statuses 11, 12 and 13 are drawn like status 1, with the failure icon
						// shown.
						case 11:
						case 12:
						case 13:
							mSendFailImg.setVisibility(View.VISIBLE);
							mSendStatusProgressBar.setVisibility(View.GONE);
							break;

						default:
							// Any other status hides the spinner and leaves the failure icon as it
							// was.
							mSendStatusProgressBar.setVisibility(View.GONE);
							break;
					}
					
				}
				else
				{
					mSendFailImg.setVisibility(View.GONE);
					mSendStatusProgressBar.setVisibility(View.GONE);
				}
			}
		}
	
}
