/*
 * Stand-in for the WeChat open SDK, old package layout (com.tencent.mm.sdk.modelmsg.WXWebpageObject):
 * a web page to share, by address.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
