/*
 * Renders an outgoing text chat row: initView finds the text and its layout, initComponentValue
 * fills in the text on each bind, and initEvent hangs the inherited long-click listener on both
 * views.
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
 * 发出文字消息
 */
public class ToTextMsgView extends ToMsgBaseView {

	protected TextView mContentText;
	protected LinearLayout mContentLayout;

	public ToTextMsgView(Context context, MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayMySendText(msg);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_text, null);
	}

	@Override
	protected void initView(View convertView) {
		super.initView(convertView);

		mContentText = (TextView) convertView.findViewById(R.id.chatmessage_text_toContenttext);

		// 发出的文字布局
		mContentLayout = (LinearLayout) convertView.findViewById(R.id.chatmessage_layout_to_text);

		convertView.setTag(R.id.to_msg_text, this);
	}

	/**
	 * 显示发出的文字信息
	 *
	 * @param msg
	 */
	public void displayMySendText(SimbaChatMessage msg) {
		// A null message or an unbound view leaves the row untouched; null content clears the
		// text, so a reused row keeps no old text.
		if (mContentText == null || msg == null)
			return;

		if (msg.mContent != null) {
			// Content is trimmed and then turned into a spannable by Smileyhelper.
			mContentText.setText(Smileyhelper.getInstance().getHtmlSpannableString(msg.mContent.trim()));
		} else {
			mContentText.setText("");
		}
		// LinkMovementMethod makes links in the spannable clickable; setting it also makes the
		// TextView focusable, so focus is turned off again to keep the row from losing taps to the
		// text.
		mContentText.setMovementMethod(LinkMovementMethod.getInstance());
		mContentText.setFocusable(false);
	}


	@Override
	protected void initEvent() {
		super.initEvent();

		mContentText.setOnLongClickListener(mLongClickListener);
		mContentLayout.setOnLongClickListener(mLongClickListener);
	}

}
