/*
 * Shows a prompt message as a plain line of filtered text, following the base class's inflate,
 * bind and fill path and offering its long-press menu.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.TextUtil;

public class PromptMsgView extends MsgBaseView
{

    protected RelativeLayout mPromptLayout;
    protected TextView       mPromptText;

    public PromptMsgView( Context context, MessageOperationListener respView )
    {
        super( context, respView );
    }

    @Override
    protected void initEvent()
    {
        // Relies on initView having already found mPromptLayout; getView always runs initView
        // before initEvent.
        mPromptLayout.setOnLongClickListener( mLongClickListener );
    }

    @Override
    protected View inflateView()
    {
        return mInflater.inflate( R.layout.list_say_item_prompt, null );
    }

    @Override
    protected void initView( View convertView )
    {
        super.initView( convertView );
        mPromptLayout = (RelativeLayout) convertView.findViewById( R.id.chatmessage_layout_prompt );
        mPromptText = (TextView) convertView.findViewById( R.id.chatmessage_text_prompt );
    }

    @Override
    public void initComponentValue( int position, SimbaChatMessage msg )
    {
        super.initComponentValue( position, msg );
        displayPromptText( msg );
    }

    public void displayPromptText( SimbaChatMessage msg )
    {
        // The text comes straight from the message content, and the filter step is the only change
        // made to it.
        mPromptText.setText( TextUtil.getFliteStr( msg.mContent ) );
    }
}
