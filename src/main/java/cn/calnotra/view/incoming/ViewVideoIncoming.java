/*
 * Builds the incoming video-call screen. Constructors inflate the layout and bind the hang-up and
 * accept buttons, the avatar and the name. initValue fills in the caller data and starts the
 * ripple animation. initEvent forwards the two button clicks to an OnIncomingControlLisener, which
 * setOnIncomingControlLisener has to provide before either button is clicked.
 */
package cn.calnotra.view.incoming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.image.SimbaImageLoader;

import com.skyfishjy.library.RippleBackground;

public class ViewVideoIncoming extends FrameLayout {

	Context context=null;
	View btn_hangup;
	View btn_accept;
	
	ImageView iv_head;
	TextView tv_name;
	OnIncomingControlLisener onIncomingControlLisener=null;
	
	public ViewVideoIncoming(Context context) {
		super(context);
		this.context=context;
		initUI();
	}

	public ViewVideoIncoming(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initUI();
	}
	
	public ViewVideoIncoming(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.context=context;
		initUI();
	}
	
	private void initUI(){
		inflate(context,R.layout.view_videoincoming, this);
		
		btn_hangup=this.findViewById(R.id.videoincoming_btn_hangup);
		btn_accept=this.findViewById(R.id.videoincoming_btn_accept);
		iv_head=(ImageView)this.findViewById(R.id.videoincoming_iv_head);
		
		tv_name=(TextView)this.findViewById(R.id.videoincoming_tv_name);
		
	}
	
	/**
	 * Unlike the voice-call view, isSimbaNumber and in_number are not read here, and only name is
	 * shown. The avatar loads only when user is non-null with a nonzero userid. The view with id
	 * content is cast to RippleBackground, so the layout must use that type, and its animation
	 * starts on every call.
	 */
	public void initValue(boolean isSimbaNumber,String in_number,String name,UserInfoBean user){
		if(user!=null&&user.userid!=0){
			SimbaImageLoader.displayUnGrayImage(iv_head, user.userid);
		}
		
		tv_name.setText(name);
		
		RippleBackground v=(RippleBackground)findViewById(R.id.content);
		v.startRippleAnimation();
		
	}
	
	public void initEvent(){
		btn_hangup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onIncomingControlLisener.onClickHangup();
			}
		});
		
		btn_accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The boolean from onClickAccept is not read here, so the accept button stays
				// enabled after a tap.
				onIncomingControlLisener.onClickAccept();
			}
		});
		
	}

	public void setOnIncomingControlLisener(
			OnIncomingControlLisener onIncomingControlLisener) {
		this.onIncomingControlLisener = onIncomingControlLisener;
	}
	
	
}
