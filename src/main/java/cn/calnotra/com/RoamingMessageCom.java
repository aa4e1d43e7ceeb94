/*
 * Builds roaming-message query URLs and sends them as HTTP GET requests, returning each reply
 * parsed as a JSONObject. Every method follows the same path: it starts from the base URL in
 * SharePrefs, fills one format template with the current IM token and the query values, appends
 * the client sid, and sends the request through an HttpCom built with that same token. The
 * total-page methods return a page count for a search, the list methods fetch one page, and the
 * ById methods fetch the page that holds a given message. No state is kept between calls, and
 * HttpException and ResponseException pass straight to the caller.
 */
package cn.calnotra.com;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.com.http.ResponseException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.SharePrefs;

import org.json.JSONObject;

public class RoamingMessageCom
{
	
	public static final String TAG = "RoamingMessageCom";
	
	/**
	 * Codes sent as the searchRange query parameter; RoamingMessageQueryHelper always passes
	 * SEARCH_SPACE_ALL.
	 */
	public final static int SEARCH_SPACE_WKKE = 1;
	public final static int SEARCH_SPACE_MONTH = 2;
	public final static int SEARCH_SPACE_ALL = 3;
	
	/**
	 * Relative request paths appended to the base URL; String.format fills the %s slots by
	 * position, so the argument order in each method must match the slot order here, and int
	 * arguments become their decimal text.
	 */
	public static final String CLAN_ROAMINGMESSAGE_TOTALPAGE = "getRoamingMessage?token=%s&type=getClanMessageTotalPage&buddyNbr=%s&pageSize=%s&content=%s&searchRange=%s";
	public static final String CLAN_ROAMINGMESSAGE_LIST = "getRoamingMessage?token=%s&type=getClanMessages&buddyNbr=%s&pageSize=%s&activePage=%s&content=%s&searchRange=%s";
	public static final String BUDDY_MESSAGES_LIST = "getRoamingMessage?token=%s&type=getBuddyMessages&buddyNbr=%s&pageSize=%s&activePage=%s&content=%s&searchRange=%s";
	public static final String BUDDY_MESSAGE_TOTALPAGE = "getRoamingMessage?token=%s&type=getBuddyMessageTotalPage&buddyNbr=%s&pageSize=%s&content=%s&searchRange=%s";
	public static final String CLAN_ROAMINGMESSAGE_ID_LIST = "getRoamingMessage?token=%s&type=getClanMessagesById&buddyNbr=%s&pageSize=%s&messageId=%s" ;
	public static final String BUDDY_MESSAGES_ID_LIST = "getRoamingMessage?token=%s&type=getBuddyMessagesById&buddyNbr=%s&pageSize=%s&messageId=%s";

	/**
	 * Asks the server how many pages of pageSize messages match searchContent in group gid; the
	 * reply's "code", "describe" and "totalPage" fields are read by the query helper.
	 */
	public static JSONObject getClanMessageTotalPage(int gid, int pageSize, String searchContent, int searchRange) throws ResponseException, HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
    	String token = AotImCom.getInstance().getToken();
    	// Only searchContent passes through EOSCom.encodeParam; the token and the numbers are
    	// inserted unchanged.
    	strBuf.append(String.format(CLAN_ROAMINGMESSAGE_TOTALPAGE, token, gid, pageSize, EOSCom.encodeParam(searchContent), searchRange));
    	// The sid goes after the formatted template, so it is always the last query parameter.
    	strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
    	
		// The same token is placed both in the URL and in the HttpCom that sends it.
		HttpCom api = new HttpCom(token);
		return api.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * activePage is the page number to fetch; the reply's "imMessages" array holds that page's
	 * messages.
	 */
	public static JSONObject getClanMessages(int gid, int pageSize, int activePage, String searchContent, int searchRange) throws ResponseException, HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
    	String token = AotImCom.getInstance().getToken();
    	strBuf.append(String.format(CLAN_ROAMINGMESSAGE_LIST, token, gid, pageSize, activePage, EOSCom.encodeParam(searchContent), searchRange));
    	strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
    	
    	HttpCom api = new HttpCom(token);
    	return api.get(strBuf.toString()).asJSONObject();
	}
	
	public static JSONObject getBuddyMessages(int simbaid, int pageSize, int activePage, String searchContent, int searchRange) throws ResponseException, HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
    	String token = AotImCom.getInstance().getToken();
    	strBuf.append(String.format(BUDDY_MESSAGES_LIST, token, simbaid, pageSize, activePage, EOSCom.encodeParam(searchContent), searchRange));
    	strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
    	
    	HttpCom api = new HttpCom(token);
    	return api.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * No search text or range is sent here; the server picks the page holding messageId, and the
	 * caller reads that page number from "activePage" in the reply.
	 */
	public static JSONObject getClanMessagesById(int gid, int pageSize, int messageId ) throws ResponseException, HttpException
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
    	String token = AotImCom.getInstance().getToken();
    	strBuf.append(String.format(CLAN_ROAMINGMESSAGE_ID_LIST, token, gid, pageSize, messageId));
    	strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
    	
    	HttpCom api = new HttpCom(token);
    	return api.get(strBuf.toString()).asJSONObject();
	}
	
	 public static JSONObject getBuddyMessagesById( int simbaid, int pageSize, int messageId) throws ResponseException, HttpException
	 {
		 StringBuffer strBuf = new StringBuffer();
		 strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
		 String token = AotImCom.getInstance().getToken();
		 strBuf.append(String.format(BUDDY_MESSAGES_ID_LIST, token, simbaid, pageSize, messageId));
		 strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
    	
		 HttpCom api = new HttpCom(token);
		 return api.get(strBuf.toString()).asJSONObject();
	 }
	 
	 public static JSONObject getBuddyMessageTotalPage(int simbaid, int pageSize, String searchContent, int searchRange) throws ResponseException, HttpException
	 {
		 StringBuffer strBuf = new StringBuffer();
		 strBuf.append(SharePrefs.getSimbaEmbededUrl());
		
		 String token = AotImCom.getInstance().getToken();
		 strBuf.append(String.format(BUDDY_MESSAGE_TOTALPAGE, token, simbaid, pageSize, EOSCom.encodeParam(searchContent), searchRange));
		 strBuf.append("&sid=" + CustomVersionUtil.str_client_sid());
    	
		 HttpCom api = new HttpCom(token);
		 return api.get(strBuf.toString()).asJSONObject();
	 }
	
}
