package cn.calnotra.webview.lighting;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the reply of WebView.requestFocusNodeHref: the data bundle holds the long-pressed
 * link under "url" (and an image under "src"), and the controller decides what to offer.
 * Create it on the main thread.
 */
public class ClickHandler extends Handler {

	private final BrowserController mBrowserController;

	public ClickHandler(BrowserController controller) {
		super();
		this.mBrowserController = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (mBrowserController == null) {
			return;
		}
		String url = null;
		if (msg != null && msg.getData() != null) {
			url = msg.getData().getString("url");
			// A plain image has no link; its source address is offered instead.
			if (url == null) {
				url = msg.getData().getString("src");
			}
		}
		mBrowserController.longClickPage(url);
	}
}
