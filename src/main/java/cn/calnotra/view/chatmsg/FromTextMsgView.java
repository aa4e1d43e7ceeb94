/*
 * Shows an incoming text chat message. initView finds the text and its layout, initComponentValue
 * runs the base binding and then displayMySendText, and initEvent sends long presses on both views
 * to the shared listener.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.Smileyhelper;

/**
 * 接收文本
 */
public class FromTextMsgView extends FromMsgBaseView
{
    protected TextView mContentText;
    protected LinearLayout mContentLayout;
	
	public FromTextMsgView(Context context, MessageOperationListener longClickListener) {
		super(context, longClickListener);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position,msg);
		displayMySendText(msg);
	}

	
	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_text, null);
	}

	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		
		mContentText = (TextView) convertView.findViewById(R.id.chatmessage_text_fromsendcontent);
        mContentLayout=(LinearLayout)convertView.findViewById(R.id.chatmessage_layout_form_text);
        
		convertView.setTag(R.id.from_msg_text, this);
	}

	
	/**
	 * Null content shows an empty string. Otherwise the trimmed content is turned into a spannable
	 * by Smileyhelper.
	 */
	public void displayMySendText(SimbaChatMessage msg) {

		if (mContentText != null) {
			if (msg.mContent != null) {
				mContentText.setText(Smileyhelper.getInstance().getHtmlSpannableString(msg.mContent.trim()));
				
			} else {
				mContentText.setText("");
			}
			// LinkMovementMethod makes links in the text clickable. Turning focus off afterwards
			// stops the text view from holding focus, since setting a movement method can make it
			// focusable.
			mContentText.setMovementMethod(LinkMovementMethod.getInstance());
			mContentText.setFocusable(false);
		}

	}


	@Override
	protected void initEvent() {
		
		super.initEvent();
		
		mContentLayout.setOnLongClickListener(mLongClickListener);
		// Both the layout and the text get the listener, so a long press works on the text and on
		// the area around it.
		mContentText.setOnLongClickListener(mLongClickListener);
	}
}
