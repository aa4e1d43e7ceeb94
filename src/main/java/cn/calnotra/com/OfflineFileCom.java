/*
 * Asks the business middleware whether an offline file still exists, using a blocking client so
 * the result is ready when the call returns.
 */
package cn.calnotra.com;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.base.SupportApi;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SharePrefs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 离线文件接口（业务中间件 embeded_service_url）
 */
public class OfflineFileCom extends SupportApi
{
	private static final String TAG = "OfflineFileCom";

	private static SyncHttpClient mSyncHttpClient = null;

	/**
	 * Created lazily under the class lock, so only one blocking client exists. It has a 15-second
	 * timeout instead of the shared async client's settings.
	 */
	private static synchronized SyncHttpClient getSyncClient()
	{
		if (mSyncHttpClient == null)
		{
			mSyncHttpClient = new SyncHttpClient();
			mSyncHttpClient.setTimeout(15 * 1000);
		}
		return mSyncHttpClient;
	}

	/**
	 * 查询服务器上的离线文件是否还存在。
	 * 同步请求：在调用线程中执行，返回前handler已经收到结果（调用者随后就读取结果），不要在主线程调用。
	 * 
	 * 返回 {code, describe}：code为202或203表示文件已不存在（已过期或被删除）。
	 * 
	 * @param fileid 离线文件id
	 */
	public static void isOfflineFileExsit(long fileid, TextHttpResponseHandler responseHandler)
	{
		RequestParams requestParams = builderRequestParams();
		requestParams.put("type", "isFileExsit");
		requestParams.put("id", fileid + "");
		requestParams.put("token", AotImCom.getInstance().getToken());

		// The middleware URL is used as it is; the type field alone selects the operation.
		String url = SharePrefs.getEmbededServiceUrl();
		getSyncClient().get(SimbaApplication.mContext, url, builderHeader(), requestParams, responseHandler);
	}
}
