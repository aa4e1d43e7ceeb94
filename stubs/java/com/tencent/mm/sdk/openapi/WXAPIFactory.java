/*
 * Stand-in for the WeChat open SDK, old package layout (com.tencent.mm.sdk.openapi.WXAPIFactory).
 * The handle it makes answers as on a device without WeChat: registration fails, WeChat is not
 * installed and does not support the API, and no request is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/** @param checkSignature whether WeChat should check the app's signature; no effect here */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NoWeChat();
	}

	/** WeChat as seen from a device where it is not installed. */
	private static final class NoWeChat implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			return false;
		}
	}
}
