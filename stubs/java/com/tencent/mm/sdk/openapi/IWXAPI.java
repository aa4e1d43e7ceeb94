/*
 * Stand-in for the WeChat open SDK, old package layout (com.tencent.mm.sdk.openapi.IWXAPI): the
 * app's handle on WeChat. Only the members the app calls are here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	/** Registers the app id with WeChat; true when WeChat accepted it. */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Whether the installed WeChat supports the open API. */
	boolean isWXAppSupportAPI();

	/** Hands a share request to WeChat; true when WeChat took it. */
	boolean sendReq(SendMessageToWX.Req req);
}
