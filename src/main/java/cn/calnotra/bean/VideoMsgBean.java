/*
 * A video chat message that keeps its body apart from the message itself. getBody loads the body
 * lazily by message id from the video body DAO and caches it, addMsgBody sets it directly, and
 * saveBody inserts it. createViewMsg copies the common fields of a generic message into a new
 * instance.
 */
package cn.calnotra.bean;

import cn.calnotra.db.DaoFactory;

/**
 * 视频消息内容对象
 * 
 *
 */
public class VideoMsgBean extends SimbaChatMessage {

	private VideoMsgBody videoBody;
	
	public VideoMsgBean(){
		mMsgType  = SimbaChatMessage.VIDEO_TYPE;
	}
	
	/**
	 * 消息体未设置时从数据库获取
	 */
	public VideoMsgBody getBody(){
		
		if(videoBody == null){
			// A null search result leaves the field null, so the lookup repeats on the next call.
			videoBody = DaoFactory.getInstance().getVideoMsgBodyDao().search(this.id);
		}
		return videoBody;
	}
	
	public void addMsgBody(VideoMsgBody videoMsg){
		this.videoBody = videoMsg;
	}
	
	/**
	 * 保存
	 */
	public void saveBody(){
		
		if(videoBody != null){
			DaoFactory.getInstance().getVideoMsgBodyDao().insert(videoBody);
		}
		
	}
	
	/**
	 * mMsgType is copied from the source and replaces the VIDEO_TYPE set by the constructor. The
	 * body is not copied; getBody loads it later using the copied id.
	 */
	public static VideoMsgBean createViewMsg(SimbaChatMessage msg){
		
		VideoMsgBean videoMsg = new VideoMsgBean();
		
	    videoMsg.id = msg.id;
	    videoMsg.mMsgType = msg.mMsgType;
	    videoMsg.mContent=msg.mContent;
	    videoMsg.mSessionid = msg.mSessionid;
	    videoMsg.mContactType = msg.mContactType;
	    videoMsg.mCcUserid = msg.mCcUserid;
	    videoMsg.mMsgSendStatus = msg.mMsgSendStatus;
	    videoMsg.mDate = msg.mDate;
	    videoMsg.mFromId = msg.mFromId;
	    videoMsg.mToUserId = msg.mToUserId;
	    videoMsg.mGuid = msg.mGuid;
	    videoMsg.mSenderName = msg.mSenderName;
	    videoMsg.mShow = msg.mShow;
	    
	    return videoMsg;
	}
	
}
