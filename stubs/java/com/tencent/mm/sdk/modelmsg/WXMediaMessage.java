/*
 * Stand-in for the WeChat open SDK, old package layout (com.tencent.mm.sdk.modelmsg.WXMediaMessage):
 * the message of a share request. It carries a text (WXTextObject) or a web page
 * (WXWebpageObject). Only the members the app uses are here.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message carries: WXTextObject or WXWebpageObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/** Thumbnail, as compressed image bytes. */
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
