/*
 * Static helpers for the embedded and EOS service endpoints. Most methods append a format template
 * to a base URL from SharePrefs, fill in the token and arguments, add the client sid, and send a
 * blocking GET or POST through an HttpCom built with the token. The async password change instead
 * posts RequestParams through the inherited mAsyncHttpClient and returns its result to the given
 * handler.
 */
package cn.calnotra.com;

import android.os.Build;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.base.SupportApi;
import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.SharePrefs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业互联服务接口
 * 
 */
public class EOSCom extends SupportApi
{
	private static final String TAG = "EOSCom";
	
	/**
	 * Templates appended to the base URL; each caller then appends "&sid=" with the client sid.
	 */
	public static final String SEARCHFRIEND = "?type=search&subType=1&token=%s&searchContent=%s"; //查找好友
	
	public static final String SEARCHEXACTGROUP = "?type=search&subType=2&token=%s&searchContent=%s";//搜索精确群
	
	public static final String SEARCHFUZZYGROUP = "?type=search&subType=3&token=%s&searchContent=%s&currentPage=%s&pageSize=%s";//搜索模糊群
	
	/**
	 * Only this template is used with the EOS service URL rather than the embedded one.
	 */
	public static final String GETENTERVER = "?type=enter&subtype=getVer&enterId=%s";
	
	public static final String MODIFYPASSWORD = "?type=setNewPwd&subType=tokenWay&token=%s";//修改密码，新旧密码放在 POST 的请求体里
	
	public static final String GETCHANNEL="?type=getChannel&token=%s";
	
	public static final String ISFILEEXSIT="?DownFile&type=isFileExsit&id=%s&token=%s";
	
	/**
	 * 搜索用户
	 * 
	 * @param content
	 * @return
	 * @throws HttpException
	 */
	public static String searchUser(String content) throws HttpException
	{
		// The resulting URL is base +
		// "?type=search&subType=1&token=<encoded>&searchContent=<encoded>&sid=<sid>".
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		// encodeParam returns null for null input, and %s writes that as the text "null".
		strBuf.append(String.format(SEARCHFRIEND, encodeParam(token), encodeParam(content)));
		strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asString();
	}

	/**
	 * 搜索群
	 * 
	 * @param content
	 * @return
	 * @throws HttpException
	 */
	public static String searchExactGroup(String content) throws HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		strBuf.append(String.format(SEARCHEXACTGROUP, encodeParam(token), encodeParam(content)));
		strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asString();
	}


	/**
	 * 搜索模糊群
	 * 
	 * @param content
	 * @return
	 * @throws HttpException
	 */
	public static String searchFuzzyGroup(String content,int pageNo,int pageSize) throws HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		// pageNo and pageSize are ints filled into %s slots.
		strBuf.append(String.format(SEARCHFUZZYGROUP, encodeParam(token), encodeParam(content),pageNo,pageSize));
		strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());

		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asString();
	}

	/**
	 * 修改密码 
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws HttpException
	 */
	public static String modifyPassword(String oldPassword,String newPassword) throws HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		// Both passwords go in the POST body map, not the URL.
		strBuf.append(String.format(MODIFYPASSWORD, encodeParam(token)));
		strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oldPassWord", oldPassword);
		map.put("newPassWord", newPassword);
		HttpCom api = new HttpCom(token);
		return api.post(strBuf.toString(), map).asString();
	}
	
	
	public static void modifyPassword(String oldPassword,String newPassword,TextHttpResponseHandler responseHandler) 
	{
		// All fields travel as request parameters to the bare base URL; oldPassword+"" turns a
		// null into "null". The result arrives through responseHandler.
		RequestParams requestParams = builderRequestParams();
		requestParams.put("type", "setNewPwd");
		requestParams.put("subType", "tokenWay");
		requestParams.put("token", AotImCom.getInstance().getToken());
		requestParams.put("oldPassWord", oldPassword+"");
		requestParams.put("newPassWord", newPassword);
		
		String url = SharePrefs.getEmbededServiceUrl();
		
		mAsyncHttpClient.post(
				SimbaApplication.mContext, url, builderHeader(), requestParams,
				null, responseHandler);
	}	

	/**
	 * 获取企业版本信息
	 * 
	 * @param enterid
	 * @return
	 * @throws HttpException
	 */
	public static String getEnterVer(int enterid) throws HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEosServiceUrl());
		
		String token = AotImCom.getInstance().getToken();
		// The enterprise id goes both in the URL and, with the token, in the JSON requestData
		// body; a JSONException is only printed, and the map may then lack requestData.
		strBuf.append(String.format(GETENTERVER, enterid));
		strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());

		HttpCom api = new HttpCom(token);

		// 请求数据
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try
		{
			json.put("enterId", enterid+"");
			json.put("token", token);
			map.put("requestData", json.toString());

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return api.post(strBuf.toString(), map).asString();
	}

	/**
	 * Encodes form-style in UTF-8, e.g. "a b&c" becomes "a+b%26c"; Java always supports UTF-8, so
	 * the wrapped exception is not expected.
	 */
	static String encodeParam(String value)
	{
		if (value == null)
			return null;
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 获得客户端版本
	 * 
	 * @return
	 */
	private static String getClinetVersion()
	{
		// Produces text like "Android(<model>-<release>)V<versionName>".
		StringBuilder buf = new StringBuilder();
		buf.append("Android");
		buf.append("(").append(Build.MODEL);
		buf.append("-").append(Build.VERSION.RELEASE);
		buf.append(")V").append(PackUtils.getVersionName(SimbaApplication.mContext));

		return buf.toString();
	}
	
	/**
	 * 查询频道列表
	 */
	public static JSONObject getChannel() throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		// Here the token is formatted as is, without encodeParam.
		strBuf.append(String.format(GETCHANNEL, token));
		strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
		HttpCom api = new HttpCom(token);
		
		// The parsed response is read by ChannelQuery.initChannel, which checks its code field.
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * 文件是否存在
	 * @param id
	 * @return
	 */
	public static JSONObject fileExsit(int id) throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getEmbededServiceUrl());
		String token = AotImCom.getInstance().getToken();
		// Arguments follow the template's order: file id first, then token.
		strBuf.append(String.format(ISFILEEXSIT, id,token));
		strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
		HttpCom api = new HttpCom(token);
		
		return api.get(strBuf.toString()).asJSONObject();
	}

}
