/*
 * Shows a guide system message as one line of filtered text below the shared time header, and a
 * long press on its layout opens the base class's message menu.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.TextUtil;

public class GuidSysMsgView extends MsgBaseView
{
    
    protected RelativeLayout mPromptLayout;
    protected TextView       mGuidText;
    
    public GuidSysMsgView( Context context, MessageOperationListener respView )
    {
        super( context, respView );
    }

    @Override
    protected void initEvent()
    {
        // Only the long press is wired here, with no tap handler. There is no call up to the base,
        // whose initEvent is abstract.
        mPromptLayout.setOnLongClickListener( mLongClickListener );
    }
    
    @Override
    protected View inflateView()
    {
        return mInflater.inflate( R.layout.list_say_item_guid_sysmsg, null );
    }
    
    @Override
    protected void initView( View convertView )
    {
        super.initView( convertView );
        mPromptLayout = (RelativeLayout) convertView.findViewById( R.id.chatmessage_layout_guid );
        mGuidText = (TextView) convertView.findViewById( R.id.chatmessage_text_guid );
    }
    
    @Override
    public void initComponentValue( int position, SimbaChatMessage msg )
    {
        super.initComponentValue( position, msg );
        // Runs after the base call has stored the message and shown or hidden the time header, so
        // msg is already current when the text is set.
        displayPromptText( msg );
    }
    
    public void displayPromptText( SimbaChatMessage msg )
    {
        mGuidText.setText( TextUtil.getFliteStr( msg.mContent ) );
    }
}
