/*
 * Shows a location message the user sent. Binding puts the filtered address name from the message
 * content into a text view. Clicking the location frame opens the map screen in display mode with
 * the latitude and longitude from the message's location bean and the address name. A long click
 * goes to the shared handler.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.LocationOverlayActivity;
import cn.calnotra.bean.LocationMsgBodyBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.TextUtil;

/**
 * 发送位置信息
 *
 */
public class ToLocalMsgView extends ToMsgBaseView {

	/**
	 * Frame that takes both the click and the long click for the location.
	 */
	protected FrameLayout mLocalLayout;
	protected TextView mAddressNameText;
	
	public ToLocalMsgView(Context context, MessageOperationListener mListener) {
		super(context, mListener);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		
		mLocalLayout = (FrameLayout) convertView.findViewById(R.id.chatmessage_layout_to_local);
		mAddressNameText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_addressName);
		
		// Stores this view object on the row under the location tag key, so it can be fetched from
		// the row.
		convertView.setTag(R.id.to_msg_local, this);
	}
	
	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_local, null);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		
		displayMessageLocal(msg);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		mLocalLayout.setOnLongClickListener(mLongClickListener);
		mLocalLayout.setOnClickListener(localClickListener);
	}
	
	/**
	 * Opens LocationOverlayActivity with "display" set to true, the stored coordinates, and the
	 * raw content as "addressname". The text view shows the filtered content instead.
	 */
	View.OnClickListener localClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,LocationOverlayActivity.class);
			LocationMsgBodyBean locaMsgBean = msg.getLocation();
			intent.putExtra("display", true);
			intent.putExtra("latitude", locaMsgBean.mLatitude);
			intent.putExtra("longitude", locaMsgBean.mLongitude);
			intent.putExtra("addressname", msg.mContent);
			mContext.startActivity(intent);
		}
	};
	
	protected void displayMessageLocal(SimbaChatMessage msg)
	{
		// The content is passed through TextUtil.getFliteStr before it is shown.
		mAddressNameText.setText(TextUtil.getFliteStr(msg.mContent));			
	}

}
