/*
 * Marks every push message of one type as read on the middleware through the shared async client.
 * The single-argument form supplies a handler that only logs, for callers that do not act on the
 * result.
 */
package cn.calnotra.com;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.base.SupportApi;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SharePrefs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 推送消息（服务号消息）接口（业务中间件 embeded_service_url，type=mbMsg）
 */
public class PushMessageCom extends SupportApi
{
	private static final String TAG = "PushMessageCom";

	/**
	 * 把某一类推送消息全部标为已读（异步），返回 {code, describe}
	 * 
	 * @param msgType 消息类型，如"OA"
	 */
	public static void setAllReadMessageByType(String msgType, TextHttpResponseHandler responseHandler)
	{
		RequestParams requestParams = builderRequestParams();
		requestParams.put("type", "mbMsg");
		requestParams.put("subType", "setAllMsgRead");
		// A null type is sent as an empty string rather than leaving the field out.
		requestParams.put("msgType", msgType == null ? "" : msgType);
		requestParams.put("token", AotImCom.getInstance().getToken());

		String url = SharePrefs.getEmbededServiceUrl();
		mAsyncHttpClient.get(SimbaApplication.mContext, url, builderHeader(), requestParams, responseHandler);
	}

	/**
	 * 把某一类推送消息全部标为已读，不关心结果（只记日志）
	 */
	public static void setAllReadMessageByType(String msgType)
	{
		// The handler is created here, on the caller's thread, which is where the async client
		// delivers the logging callbacks.
		setAllReadMessageByType(msgType, new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				SimbaLog.i(TAG, "setAllReadMessageByType:" + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				SimbaLog.e(TAG, "setAllReadMessageByType fail:" + statusCode);
			}
		});
	}
}
