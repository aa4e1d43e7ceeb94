/*
 * Gives the subclasses one shared async client, the common sid parameter and a header set rebuilt
 * for each request, so the current token is always the one sent.
 */
package cn.calnotra.com.base;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.TextUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务接口的支持：共用的异步HTTP客户端、公共请求参数和请求头。
 * 
 * 子类（EOSCom、NoticeCom等）用mAsyncHttpClient发异步请求，回调在创建handler的线程（主线程）上执行。
 * 退出登录时GlobalVarData调用clear()，取消所有未完成的请求。
 */
public class SupportApi
{
	private static final int TIMEOUT = 20 * 1000;

	protected static AsyncHttpClient mAsyncHttpClient = createClient();

	private static AsyncHttpClient createClient()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		// One retry after a one-second pause, on top of the 20-second timeout for each attempt.
		client.setMaxRetriesAndTimeout(1, 1000);
		return client;
	}

	/**
	 * 公共请求参数：客户端sid
	 */
	protected static RequestParams builderRequestParams()
	{
		RequestParams params = new RequestParams();
		params.put("sid", CustomVersionUtil.str_client_sid());
		return params;
	}

	/**
	 * 公共请求头：字符集，登录后带token
	 */
	protected static Header[] builderHeader()
	{
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Accept-Charset", "UTF-8"));
		String token = AotImCom.getInstance().getToken();
		// Before login the token is empty, so this header is left out and only Accept-Charset is
		// sent.
		if (!TextUtil.isEmpty(token))
		{
			headers.add(new BasicHeader("token", token));
		}
		return headers.toArray(new Header[headers.size()]);
	}

	/**
	 * 取消所有未完成的请求（退出登录时调用）
	 */
	public static void clear()
	{
		if (mAsyncHttpClient != null)
		{
			// Passing true lets requests that are already running be interrupted, not just the
			// queued ones dropped.
			mAsyncHttpClient.cancelAllRequests(true);
		}
	}
}
