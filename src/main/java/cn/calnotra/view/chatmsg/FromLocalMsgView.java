/*
 * Row view for a received location message. It shows the filtered address name from the message
 * content in the incoming-location layout. A click opens LocationOverlayActivity with display set
 * to true, the message's coordinates and its address name. Long clicks go to the shared long-click
 * handler.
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

public class FromLocalMsgView extends FromMsgBaseView
{
    //对方
    protected TextView    mFromAddressNameText;
    protected FrameLayout mLocalLayout;

    public FromLocalMsgView(Context context, MessageOperationListener listener)
    {
        super(context, listener);
    }

    @Override
    protected View inflateView()
    {
        return mInflater.inflate(R.layout.list_say_item_from_local, null);
    }

    @Override
    public void initComponentValue(int position, SimbaChatMessage msg)
    {
        super.initComponentValue(position, msg);
        displayMessageLocal(msg);
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        mLocalLayout.setOnLongClickListener(mLongClickListener);
        mLocalLayout.setOnClickListener(localClickListener);
    }

    @Override
    protected void initView(View convertView)
    {
        super.initView(convertView);
        mFromAddressNameText = (TextView) convertView.findViewById(R.id.chatmessage_text_form_addressName);
        mLocalLayout = (FrameLayout) convertView.findViewById(R.id.chatmessage_layout_form_local);
        // Stores this holder under a key specific to received location rows, in addition to the
        // plain tag FromMsgBaseView sets.
        convertView.setTag(R.id.from_msg_local, this);
    }

    /***
     * 显示位置的地址名称
     * 
     * @param msg
     */
    protected void displayMessageLocal(SimbaChatMessage msg)
    {
        // For this message type mContent holds the address name, which is also passed as
        // addressname when the map is opened.
        mFromAddressNameText.setText(TextUtil.getFliteStr(msg.mContent));
    }

    View.OnClickListener localClickListener = new View.OnClickListener()
                                            {

                                                @Override
                                                public void onClick(View v)
                                                {
                                                    Intent intent = new Intent(mContext, LocationOverlayActivity.class);
                                                    // Latitude and longitude come from the message's
                                                    // location body, not from mContent.
                                                    LocationMsgBodyBean location = msg.getLocation();
                                                    intent.putExtra("display", true);
                                                    intent.putExtra("latitude", location.mLatitude);
                                                    intent.putExtra("longitude", location.mLongitude);
                                                    intent.putExtra("addressname", msg.mContent);
                                                    mContext.startActivity(intent);
                                                }
                                            };
}
