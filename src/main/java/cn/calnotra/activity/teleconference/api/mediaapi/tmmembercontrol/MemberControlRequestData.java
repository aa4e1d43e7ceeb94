/*
 * Holds the control key and the target member ids for member-control requests, and serialises both
 * fields to JSON with Gson.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import com.google.gson.Gson;

import java.util.List;

public class MemberControlRequestData
{

	// 密钥
	String controlKey = "";

	// 会议成员id
	String memberId = "";

	public MemberControlRequestData(String controlKey)
	{
		super();
		this.controlKey = controlKey;
	}

	public String getMemberId()
	{
		return memberId;
	}

	public void setMemberId(String memberId)
	{
		this.memberId = memberId;
	}

	/**
	 * Joins the ids with commas in list order, so ["a","b","c"] gives "a,b,c". A null or empty
	 * list leaves memberId unchanged. A non-empty list replaces any earlier value.
	 */
	public void setMemberIds(List<String> list_memberids)
	{
		if (list_memberids != null)
		{
			for (int i = 0; i < list_memberids.size(); i++)
			{
				if (i == 0)
				{
					memberId = list_memberids.get(i);
				} else
				{
					memberId = memberId + "," + list_memberids.get(i);
				}

			}
		}

	}

	public void setControlKey(String controlKey)
	{
		this.controlKey = controlKey;
	}

	public String toJsonString()
	{
		Gson g = new Gson();
		return g.toJson(this);
	}

}
