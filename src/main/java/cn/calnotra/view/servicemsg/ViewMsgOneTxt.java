/*
 * Renders a text-only service message with the same title, date-and-sender line, content and
 * read-state note as the image variant. A click anywhere on the card opens the detail page and
 * marks the message read.
 */
package cn.calnotra.view.servicemsg;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.ServiceMsgBean;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.util.TimeUtils;

public class ViewMsgOneTxt extends FrameLayout {

	Context context;
	
	TextView mTv_title;
	TextView mTv_content;
	TextView mTv_day;
	
	TextView mTv_readnote;
	
	/**
	 * 大图片宽和高的比例(宽：高)
	 */
	private final int wDividedH=2;

	public ViewMsgOneTxt(Context context) {
		super(context);
		this.context=context;
		initUI();
	}
	
	public void initUI(){
		inflate(context, R.layout.view_msgone_txt, this);
		
		mTv_title=(TextView)findViewById(R.id.msgonetxt_tv_title);
		mTv_content=(TextView)findViewById(R.id.msgonetxt_tv_content);
		mTv_day=(TextView)findViewById(R.id.msgonetxt_tv_day);
		mTv_readnote=(TextView)findViewById(R.id.msgonetxt_tv_readnote);
	}
	
	public void initData(ServiceMsgBean bean){
		MbMsgInfo mbMsgInfo=bean.mbMsgInfo;
		mTv_title.setText(mbMsgInfo.getTitle());
		// The day line is the formatted send time, a space, then the sender name.
		mTv_day.setText(TimeUtils.getyymmddTime(mbMsgInfo.getSendTime())+" "+mbMsgInfo.getUserName());
		mTv_content.setText(mbMsgInfo.getContext());
		initEvent(mbMsgInfo);
		// Status 0 selects the unread note, and every other status shows the plain note. It is
		// reset on each bind so a reused view does not keep an old label.
		if(bean.mbMsgInfo!=null&&bean.mbMsgInfo.status==0){
			mTv_readnote.setText("阅读全文(未读)");
		}else{
			mTv_readnote.setText("阅读全文");
		}
	}
	
	/**
	 * The listener captures the bean from the latest initData and replaces any earlier listener on
	 * the card.
	 */
	private void initEvent(final MbMsgInfo bean){
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigForViewMsg.toReadDetail(context,bean);
			}
		});
	}

}
