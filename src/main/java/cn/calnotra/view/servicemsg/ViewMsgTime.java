/*
 * Shows a single time label among the service-message views, taking its text from
 * ServiceMsgBean.getStrTime on each initData call.
 */
package cn.calnotra.view.servicemsg;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.ServiceMsgBean;

public class ViewMsgTime extends FrameLayout {
	
	Context context;
	
	TextView tv_time;

	public ViewMsgTime(Context context) {
		super(context);
		this.context=context;
		
		initUI();
	}
	
	public void initUI(){
		inflate(context, R.layout.view_msgtime, this);
		
		tv_time=(TextView)findViewById(R.id.msgtime_tv_time);
	}
	
	/**
	 * The text is replaced on each call, so the view can be rebound to another bean.
	 */
	public void initData(ServiceMsgBean bean){
		tv_time.setText(bean.getStrTime());
	}

}
