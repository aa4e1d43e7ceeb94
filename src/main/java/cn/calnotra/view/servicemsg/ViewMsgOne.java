/*
 * Renders a single service message with a large image. initUI sizes the image to the shared
 * big-image width at a 2:1 ratio. initData fills in the title, the date with the sender name, the
 * content and a read-state note. It then binds clicks on both the card and the image to the same
 * detail opener.
 */
package cn.calnotra.view.servicemsg;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ServiceMsgBean;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.util.TimeUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewMsgOne extends FrameLayout {
	
	Context context;
	
	TextView mTv_title;
	TextView mTv_content;
	TextView mTv_day;
	TextView mTv_readnote;
	
	ImageView mIv=null;
	
	/**
	 * 大图片宽和高的比例(宽：高)
	 */
	private final int wDividedH=2;

	public ViewMsgOne(Context context) {
		super(context);
		this.context=context;
		initUI();
	}
	
	public void initUI(){
		inflate(context, R.layout.view_msgone, this);
		
		mIv=(ImageView)findViewById(R.id.msgone_iv_img);
		// For example, width 1030 gives height 515. The cast requires the image's parent to be a
		// LinearLayout.
		LinearLayout.LayoutParams llParams_iv=(LinearLayout.LayoutParams) mIv.getLayoutParams();
		llParams_iv.width=ConfigForViewMsg.getBigImgWidth();
		llParams_iv.height=llParams_iv.width/wDividedH;
		mIv.setLayoutParams(llParams_iv);
		
		mTv_title=(TextView)findViewById(R.id.msgone_tv_title);
		mTv_content=(TextView)findViewById(R.id.msgone_tv_content);
		mTv_day=(TextView)findViewById(R.id.msgone_tv_day);
		
		mTv_readnote=(TextView)findViewById(R.id.msgone_tv_readnote);
	}
	
	public void initData(ServiceMsgBean bean){
		MbMsgInfo mbMsgInfo=bean.mbMsgInfo;
		ImageLoader.getInstance().displayImage(mbMsgInfo.getImageUrl(), mIv,SimbaApplication.serviceMsgOptions);
		mTv_title.setText(mbMsgInfo.getTitle());
		// The day line is the formatted send time, a space, then the sender name.
		mTv_day.setText(TimeUtils.getyymmddTime(mbMsgInfo.getSendTime())+" "+mbMsgInfo.getUserName());
		mTv_content.setText(mbMsgInfo.getContext());
		initEvent(mbMsgInfo);
		// Status 0 selects the read-more note with the unread suffix; any other status shows the
		// plain note. The note is set on every bind, so a reused view never keeps an old label.
		if(bean.mbMsgInfo!=null&&bean.mbMsgInfo.status==0){
			mTv_readnote.setText("阅读全文(未读)");
		}else{
			mTv_readnote.setText("阅读全文");
		}
	}
	
	private void initEvent(final MbMsgInfo bean){
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigForViewMsg.toReadDetail(context,bean);
			}
		});
		// Both listeners call the same method, so a tap on the image or elsewhere on the card
		// opens the same page and marks the message read.
		mIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigForViewMsg.toReadDetail(context,bean);
			}
		});
	}

}
