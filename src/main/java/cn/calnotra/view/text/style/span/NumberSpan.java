package cn.calnotra.view.text.style.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.calnotra.dialog.NumberOperationDialog;

/**
 * A telephone number found in message text. It is drawn underlined in the link colour, and a tap
 * opens the number menu (call, IP call, SMS, copy) for it.
 */
public class NumberSpan extends ClickableSpan {

	private final String mNumber;

	public NumberSpan(String number) {
		this.mNumber = number;
	}

	public String getNumber() {
		return mNumber;
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		// The menu is a dialog, so it needs the screen's own context; a view inflated with the
		// application context gets no menu.
		if (context != null && mNumber != null) {
			new NumberOperationDialog(context, mNumber).show();
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(true);
	}
}
