/*
 * Describes one channel entry, built either from a URL and name (optionally with an image resource
 * id) or from a JSON object. The JSON form also reads a nested param string whose values decide
 * whether the page shows its browser header and footer. getKey derives an identifier from the
 * current user id, the name and the URL.
 */
package cn.calnotra.bean;

import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.Base64;
import cn.calnotra.util.JsonObjecthelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
	private static final String TAG = Channel.class.getName();
	public String channelName;
	public long enterId;
	public int recId;
	public int imgResId;
	
	public String 	channelUrl;
	public String createTime;
	public String imageUrl;
	public int is_show_foot;
	public int is_show_browser_head = 1;
	
	
	
	public Channel() {

	}

	public Channel(String channelUrl, String channelName) {
		
		this.channelUrl = channelUrl;
		this.channelName = channelName;
	}
	
	public Channel(String channelUrl, String channelName,int imgResid) {
		
		this.channelUrl = channelUrl;
		this.channelName = channelName;
		this.imgResId = imgResid;
	}

	public Channel(JSONObject json) {
		if (json != null) {
			recId = JsonObjecthelper.getInt(json, "recId");
			enterId = JsonObjecthelper.getLong(json, "enterId");
			channelName = JsonObjecthelper.getString(json, "channelName");
			imageUrl = JsonObjecthelper.getString(json, "imageUrl");
			channelUrl = JsonObjecthelper.getString(json, "channelUrl");
			createTime = JsonObjecthelper.getString(json, "createTime");
			//如果带有参数，则前端根据参数进行处理页面样式
			String param = JsonObjecthelper.getString(json, "param");
			// If param is not valid JSON the exception is swallowed, and is_show_browser_head and
			// is_show_foot keep their defaults of 1 and 0.
			try {
				JSONObject paramJSon = new JSONObject(param);
				if (paramJSon != null) {
					is_show_browser_head = JsonObjecthelper.getInt(paramJSon, "is_show_browser_head");
					is_show_foot = JsonObjecthelper.getInt(paramJSon,"is_show_foot");
				}
			} catch (JSONException e) {
			}
		}
	}
	
	public String getKey(){
		// Joins the current user id, name and URL with '|' before encoding, so the same channel
		// yields a different key for each signed-in user.
		return Base64.encode(String.format ("%s|%s|%s", GlobalVarData.getInstance().getCurrentUserId (), channelName,channelUrl)); 
	}
	
}
