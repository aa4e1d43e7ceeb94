/*
 * Renders an outgoing video chat row: a thumbnail loaded from the path in mContent, a duration
 * label from the message's video body, and a play action. Tapping the play icon or the thumbnail
 * opens the preview activity, but only if a file exists at that path.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.video.CircularProgressBar;
import cn.calnotra.activitys.video.VideoPreviewActivity;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.VideoMsgBody;
import cn.calnotra.image.SimbaImageLoader;

import java.io.File;

public class ToVideoMsgView extends ToMsgBaseView {
	protected ImageView mIvThumb;
	protected CircularProgressBar mPbMediaProgress;
	protected View parentView;
	protected ImageView mIvPlay;
	protected TextView mFileLengthText;
	protected TextView mVideoDurationText;
	/**
	 * Replaced on every bind from the current message; displayDuration reads it, so it must be set
	 * first.
	 */
	private VideoMsgBody body = null;

	public ToVideoMsgView(Context context, MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}

	@Override
	protected void initView(View convertView) {
		super.initView(convertView);

		mPbMediaProgress = (CircularProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
		mIvThumb = (ImageView) convertView.findViewById(R.id.chatting_item_video_image);
		mIvPlay = (ImageView) convertView.findViewById(R.id.chatting_item_video_play);
		parentView = convertView.findViewById(R.id.parent_view);
		mFileLengthText = (TextView) convertView.findViewById(R.id.chat_video_text_filelength);
		mVideoDurationText = (TextView) convertView.findViewById(R.id.chat_video_text_duration);

		convertView.setTag(R.id.to_msg_video, this);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		SimbaImageLoader.displayVideoImage(mIvThumb, msg.mContent);
		body = msg.getVideoBody();
		displayDuration();
	}

	private void displayDuration() {
		// Seconds become m:ss. For example, 75 gives 1:15, 65 gives 1:05, 42 gives 0:42 and 7
		// gives 0:07. Hours are not split out, so 3725 gives 62:05; zero or negative hides the
		// label.
		if(body.duration > 0){
			mVideoDurationText.setVisibility(View.VISIBLE);
			if(body.duration >= 60){
				mVideoDurationText.setText( body.duration / 60 + ":" + (body.duration % 60 < 10 ? "0" : "") + body.duration % 60);
			}else if(body.duration < 10){
				mVideoDurationText.setText("0:0" + body.duration%60);
			}else{
				mVideoDurationText.setText("0:" + body.duration%60);
			}	
		}else{
			mVideoDurationText.setVisibility(View.GONE);
		}		
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener videoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 检查视频文件是否存在
			File file = new File(msg.mContent);
			// A missing file makes the tap do nothing.
			if (file != null && file.exists()) {
				VideoPreviewActivity.startVideoPreviewPlay(mContext, msg.mContent);
			}
		}
	};

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_video, null);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		mIvPlay.setOnClickListener(videoOnClickListener);
		mIvThumb.setOnClickListener(videoOnClickListener);
	}
}
