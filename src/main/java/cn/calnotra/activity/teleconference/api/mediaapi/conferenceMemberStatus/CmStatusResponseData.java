/*
 * Holds one conference status response and classifies it. conferenceState 2 means creating, 3
 * means created, and 4, 5 or 6 mean over. recordStatus 1 means recording. The first member's enter
 * time is the start for the timer. toString builds a log line naming the current conference and
 * listing up to six members.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;

import java.util.List;

public class CmStatusResponseData
{
	public int conferenceState;

	public List<TmMemberStatusInfo> conferenceMember;

	public int recordStatus = 0;

	/**
	 * 会议已经结束
	 */
	public boolean boolConferenceIsOver()
	{
		return conferenceState == 4 || conferenceState == 5
				|| conferenceState == 6;
	}

	/**
	 * 是否已经创建
	 */
	public boolean boolIsCreated()
	{
		return 3 == conferenceState;
	}

	/**
	 * 是否正在创建
	 */
	public boolean boolIsCreating()
	{
		return 2 == conferenceState;
	}

	/**
	 * 得到进入时间，用于计时
	 */
	public long getTmStartTimeForCount()
	{
		// Returns 0 when the member list is null or empty. Otherwise only the first member's enter
		// time is used.
		long enterTime = 0;
		if (conferenceMember != null && conferenceMember.size() > 0)
		{
			TmMemberStatusInfo info = conferenceMember.get(0);
			enterTime = info.getEnterTime();
		}
		return enterTime;
	}

	/**
	 * 是否正在录音
	 */
	public boolean boolIsRecording()
	{
		return 1 == recordStatus;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// The id comes from the TmCurrentState singleton, not from this response. It names
		// whichever conference is current when the string is built.
		sb.append("刷新状态For" + TmCurrentState.getInstance().getCurrentTmIdForControl());
		sb.append("|");
		sb.append("conferenceState<");
		sb.append(conferenceState);
		sb.append(">");
		if (conferenceMember != null)
		{
			// Both bounds apply, so ten members print six and three members print three.
			for (int i  = 0; i < 6 && i < conferenceMember.size(); i ++)
			{
				sb.append(conferenceMember.get(i).toString());
			}
		}
		return sb.toString();
	}

}
