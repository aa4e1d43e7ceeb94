/*
 * Holds the payload of a USSD message and renders it either as a JSON string or as a map with the
 * same four keys. The payload is made of the dialling and called numbers, a localized content line
 * built from a user name, and a timestamp in seconds. Neither form writes the signType and
 * signature fields.
 */
package cn.calnotra.lib.httpinterface.ussd;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataBean {
	
	public final static int TYPE_telemeeting = 0;
	public final static int TYPE_call = 1 ;
	String dialing_msisdn = "" ;//加入会议的号码
	String called_msisdn = "";//拨入号码
	String content ="";//用户名 + 电话会议；例如：你老婆+电话会议
	int timeStamp = 0;
	String signType = "";//签名加密方式
	String signature = "" ; //签名
	
	public JsonDataBean(String dialing_msisdn, String called_msisdn, int type,String username) {
		super();
		
		// An empty dialing number is replaced by the value from getDefaultDialing_msisdn.
		if(TextUtil.isEmpty(dialing_msisdn))
		{
			this.dialing_msisdn = getDefaultDialing_msisdn();
		}else
		{
			this.dialing_msisdn = dialing_msisdn;
		}

		this.called_msisdn = called_msisdn;
		setContent(type,username);
		// Seconds since the epoch, cast to int; two beans built in different seconds never compare
		// equal.
		timeStamp = (int)(System.currentTimeMillis()/1000);
	}
	
	private String getDefaultDialing_msisdn()
	{
		return "";
	}

	private void setContent(int type,String username) {
		String str = "";
		switch (type) {
		case TYPE_telemeeting:
			 str = SimbaApplication.mContext.getResources().getString(R.string.ussd_content_telemeeting);
			break;
		case TYPE_call:
			 str = SimbaApplication.mContext.getResources().getString(R.string.ussd_content_call);
			break;

		default:
			break;
		}
		
		// The chosen template's placeholder is filled with username. For a type other than
		// TYPE_telemeeting or TYPE_call the template stays empty, so content becomes an empty
		// string.
		content = String.format(str, username);
	}
	
	
	@Override
	public boolean equals(Object o) {
		
		// Equality covers the four fields that go into the payload; signType and signature are
		// ignored.
		boolean is = false;
		if(o !=null && o instanceof JsonDataBean)
		{
			JsonDataBean jsd = (JsonDataBean)o;
			if(dialing_msisdn.equals(jsd.dialing_msisdn) &&
					called_msisdn.equals(jsd.called_msisdn) &&
					timeStamp == jsd.timeStamp &&
					content.equals(jsd.content))
			{
				is = true;
			}
		}
		return is;
	}

	public String toJsonStrData()
	{
		JSONObject jo = new JSONObject();
		try {
			jo.put("dialing_msisdn", dialing_msisdn);
			jo.put("called_msisdn", called_msisdn);
			jo.put("content", content);
			jo.put("timeStamp", timeStamp);
		} catch (JSONException e) {
			// A failed put is only logged, so the returned JSON may lack the keys after it.
			e.printStackTrace();
		}
		String s = "";
		try {
			// The JSON text is turned into bytes and decoded again as UTF-8; if that charset is
			// unsupported the method returns an empty string.
			s = new String(jo.toString().getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	public HashMap<String, Object> getMapData()
	{
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("dialing_msisdn", dialing_msisdn);
		m.put("called_msisdn", called_msisdn);
		m.put("content", content);
		m.put("timeStamp", timeStamp);
		return m;
	}
}
