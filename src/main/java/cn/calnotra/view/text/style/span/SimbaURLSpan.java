package cn.calnotra.view.text.style.span;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import cn.calnotra.util.ActivityUtil;

/**
 * A web address found in message text. A tap opens it in the app's own browser instead of handing
 * it to another app; an address written without a scheme, such as "www.example.com", is opened as
 * http.
 */
public class SimbaURLSpan extends URLSpan {

	public SimbaURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		String url = getURL();
		if (url == null || url.length() == 0) {
			return;
		}
		if (url.indexOf("://") < 0) {
			url = "http://" + url;
		}
		ActivityUtil.toWebViewActivity(widget.getContext(), url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(true);
	}
}
