/*
 * Builds the incoming voice-call screen as a FrameLayout. Each constructor inflates the layout and
 * binds the child views. initUIvalue fills in the network note, caller name, number and avatar.
 * initEvent wires the reject, accept and message buttons to an OnIncomingControlLisener, which
 * setOnUIeventListener must supply before any of those buttons is clicked. After an accepted call
 * the accept button is disabled, and setBtn_acceptEnable can switch it back on.
 */
package cn.calnotra.view.incoming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;

public class ViewCallIncoming extends FrameLayout {
	
	Context context=null;
	private TextView tv_netnote;
	private Button btn_msg;
	private View btn_reject;
	private View btn_accept;
	private TextView tv_phone_num;
	private ImageView iv_head;
	private TextView tv_name;
	
	OnIncomingControlLisener controlLisener=null;
	/**
	 * Inflates the layout and binds the child views the other methods use.
	 */
	public ViewCallIncoming(Context context) {
		super(context);
		this.context=context;
		initUI();
	}

	public ViewCallIncoming(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initUI();
	}
	
	public ViewCallIncoming(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.context=context;
		initUI();
	}
	
	/**
	 * Shows the given text in the number view and forces that view visible, which undoes the GONE
	 * state initUIvalue sets when no name is known.
	 */
	public void displayNumberAddress(String address){
		tv_phone_num.setVisibility(View.VISIBLE);
		tv_phone_num.setText(address);
	}
	
	public void setBtn_acceptEnable(boolean isEnable){
		btn_accept.setEnabled(isEnable);
	}
	
	/**
	 * For a Simba number, both name and number are shown, and the avatar loads only when user is
	 * non-null with a nonzero userid. Otherwise a name that TextUtil.isEmpty rejects makes the
	 * number stand in as the name and hides the number row. For example, name "" with number 12345
	 * shows just 12345. Any other name is shown with the number below it.
	 */
	public void initUIvalue(boolean isSimbaNumber,String in_number,String name,UserInfoBean user){
		// The note depends only on whether NetWorkUtils reports Wi-Fi; every other connection gets
		// the mobile-data note.
		if(NetWorkUtils.isWifiNetWork(context)){
			tv_netnote.setText("你正在使用WIFI网络,通话完全免费");
		} else {
			tv_netnote.setText("你正在使用手机网络,将会使用少量手机流量");
		}
		
		if(isSimbaNumber){
			if(user!=null&&user.userid!=0){
				SimbaImageLoader.displayUnGrayImage(iv_head, user.userid);
			}
			tv_name.setText(name);
			tv_phone_num.setText(in_number);
			tv_phone_num.setVisibility(View.VISIBLE);
		}else{
			if(!TextUtil.isEmpty(name)){
				tv_name.setText(name);
				tv_phone_num.setText(in_number);
				tv_phone_num.setVisibility(View.VISIBLE);
			}else{
				tv_name.setText(in_number);
				tv_phone_num.setVisibility(View.GONE);
			}
		}
	}
	
	private void initUI(){
		inflate(context,R.layout.activity_incoming_copy, this);
		tv_netnote=(TextView) findViewById(R.id.incoming_tv_netnote);
		btn_msg=(Button)findViewById(R.id.incoming_btn_msg);
		btn_reject=this.findViewById(R.id.btn_reject);
		btn_accept=this.findViewById(R.id.btn_telephone_accept);
		tv_phone_num=(TextView)findViewById(R.id.tv_phone_num);
		
		tv_name=(TextView)findViewById(R.id.calling_text_name);
		iv_head=(ImageView)findViewById(R.id.calling_iv_head);
		
	}
	
	/**
	 * The listener from setOnUIeventListener has to be set before the first click, because each
	 * handler calls it without a check.
	 */
	public void initEvent(){
		btn_reject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controlLisener.onClickHangup();
			}
		});
		
		btn_accept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled only when the listener returns true, so a refused accept
				// leaves it clickable for another try.
				boolean b=controlLisener.onClickAccept();
				if(b){
					btn_accept.setEnabled(false);
				}
			}
		});
		
		btn_msg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				controlLisener.onClickSendMsg();
			}
		});
	}
	
	public void setOnUIeventListener(OnIncomingControlLisener controlLisener){
		this.controlLisener=controlLisener;
	}
}
