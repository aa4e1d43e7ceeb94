/*
 * Shows one sub-item row of a multi-item message as a title and an image. Tapping either one opens
 * the sub-item's detail page and marks the parent message read through ConfigForViewMsg.
 */
package cn.calnotra.view.servicemsg;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgSubcontent;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewMsgSubview extends FrameLayout {
	
	Context context;
	
	TextView tv_title;
	
	ImageView iv_img;
	MbMsgInfo msgInfo;

	public ViewMsgSubview(Context context) {
		super(context);
		this.context=context;
		
		initUI();
	}
	
	public void initUI(){
		inflate(context, R.layout.view_msg_subview, this);
		
		tv_title=(TextView)findViewById(R.id.msgsubview_tv_title);
		iv_img=(ImageView)findViewById(R.id.msgsubview_iv_img);
		
	}
	
	/**
	 * msgInfo is the parent message. It is stored in a field that the click handlers read at click
	 * time, so the latest bind decides which parent gets marked read.
	 */
	public void initData(MbMsgSubcontent bean,MbMsgInfo msgInfo){
		tv_title.setText(bean.getSubject());
		this.msgInfo=msgInfo;
		
		ImageLoader.getInstance().displayImage(bean.getImageUrl(), iv_img,SimbaApplication.serviceMsgOptions);
		initEvent(bean);
	}
	
	/**
	 * The listeners capture bean per bind, but they read msgInfo from the field when clicked.
	 */
	private void initEvent(final MbMsgSubcontent bean){
		tv_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigForViewMsg.toReadDetail(context,bean,msgInfo);
			}
		});
		iv_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigForViewMsg.toReadDetail(context,bean,msgInfo);
			}
		});
	}


}
