/*
 * The list, detail and reply calls run synchronously through HttpCom and return the parsed JSON or
 * throw HttpException. Delete and mark-unread go through the shared async client and report to the
 * caller's handler. Each call reads the URL from preferences, so a changed server address takes
 * effect on the next request.
 */
package cn.calnotra.com;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.base.SupportApi;
import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.SharePrefs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通知接口（通知服务器 notify_server_url + /noticeServlet，参数 type 区分操作）
 * 
 * 返回JSON：code（200或0为成功），describe（提示信息），以及各操作的数据。
 */
public class NoticeCom extends SupportApi
{
	private static final String TAG = "NoticeCom";

	public static final String NOTICE_SERVLET = "/noticeServlet";

	public static final String TYPE_GETNOTICES = "getReceiveNotices";//获取收到的通知列表
	public static final String TYPE_GETNOTICEINFO = "getNoticeInfo";//获取通知详情
	public static final String TYPE_REPLYNOTICE = "replyNotice";//回执
	public static final String TYPE_DELETENOTICE = "deleteNotice";//删除
	public static final String TYPE_SETUNREAD = "setUnReadNotice";//标为未读

	private static String getUrl()
	{
		return SharePrefs.getNoticeServletUrl() + NOTICE_SERVLET;
	}

	/**
	 * Common fields for the synchronous calls: type selects the servlet operation, plus the token
	 * and the client sid. Callers add their own fields to the returned map.
	 */
	private static HashMap<String, String> buildParams(String type, String token)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("token", token);
		map.put("sid", CustomVersionUtil.str_client_sid());
		return map;
	}

	/**
	 * 获取收到的通知列表（最新的在前）
	 * 
	 * @param start 起始序号，从0开始
	 * @param count 条数
	 * @return {code, describe, receiveNotices:[通知]}
	 */
	public static JSONObject getNotices(int start, int count) throws HttpException
	{
		// The token is read once and used both as a field and, through the HttpCom constructor, as
		// the "token" request header. Example: start 20 and count 10 ask for the 21st to 30th
		// newest notices.
		String token = AotImCom.getInstance().getToken();
		HashMap<String, String> map = buildParams(TYPE_GETNOTICES, token);
		map.put("start", start + "");
		map.put("count", count + "");

		HttpCom api = new HttpCom(token);
		return api.get(getUrl(), map).asJSONObject();
	}

	/**
	 * 获取通知详情
	 * 
	 * @return {code, describe, receiveNotice:通知}，通知不存在或已被删除时code为3324/3325
	 */
	public static JSONObject getNoticeInfo(int noticeId) throws HttpException
	{
		String token = AotImCom.getInstance().getToken();
		HashMap<String, String> map = buildParams(TYPE_GETNOTICEINFO, token);
		map.put("noticeId", noticeId + "");

		HttpCom api = new HttpCom(token);
		return api.get(getUrl(), map).asJSONObject();
	}

	/**
	 * 回执通知（POST）
	 * 
	 * @return {code, describe}
	 */
	public static JSONObject replyNotice(int noticeId, String content) throws HttpException
	{
		String token = AotImCom.getInstance().getToken();
		HashMap<String, String> map = buildParams(TYPE_REPLYNOTICE, token);
		map.put("noticeId", noticeId + "");
		// Sent as a POST form body, so long or non-ASCII reply text is URL-encoded in the body
		// rather than in the query string.
		map.put("replyContent", content);

		HttpCom api = new HttpCom(token);
		return api.post(getUrl(), map).asJSONObject();
	}

	/**
	 * 删除通知（异步），返回 {code, describe}
	 */
	public static void deleteNotice(int noticeId, TextHttpResponseHandler responseHandler)
	{
		// builderRequestParams already adds sid, and builderHeader adds the token header when
		// logged in. The handler receives the raw response text and must parse it itself.
		RequestParams requestParams = builderRequestParams();
		requestParams.put("type", TYPE_DELETENOTICE);
		requestParams.put("token", AotImCom.getInstance().getToken());
		requestParams.put("noticeId", noticeId + "");

		mAsyncHttpClient.get(SimbaApplication.mContext, getUrl(), builderHeader(), requestParams, responseHandler);
	}

	/**
	 * 把通知标为未读（异步），返回 {code, describe}
	 */
	public static void setUnReadNotice(int noticeId, TextHttpResponseHandler responseHandler)
	{
		RequestParams requestParams = builderRequestParams();
		requestParams.put("type", TYPE_SETUNREAD);
		requestParams.put("token", AotImCom.getInstance().getToken());
		requestParams.put("noticeId", noticeId + "");

		mAsyncHttpClient.get(SimbaApplication.mContext, getUrl(), builderHeader(), requestParams, responseHandler);
	}
}
