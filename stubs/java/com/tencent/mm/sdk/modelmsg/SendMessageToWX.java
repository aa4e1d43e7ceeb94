/*
 * Stand-in for the WeChat open SDK, old package layout (com.tencent.mm.sdk.modelmsg.SendMessageToWX):
 * the share request the app builds in ActivityUtil. Only the fields the app sets are here.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		/** Caller's id for the request, e.g. "webpage" followed by the time. */
		public String transaction;
		public WXMediaMessage message;
		/** 0 a chat with a friend, 1 the friends' timeline (the callers' values). */
		public int scene;

		public Req() {
		}
	}
}
