package cn.calnotra.db.dao;

import cn.calnotra.bean.VideoMsgBody;

/**
 * 视频消息内容 (t_video)
 */
public interface VideoMsgBodyDao
{
	/**
	 * Saves the body under its message id, replacing an earlier one.
	 */
	void insert(VideoMsgBody body);

	/**
	 * @return the body of the message, or null when none is stored
	 */
	VideoMsgBody search(String id);
}
