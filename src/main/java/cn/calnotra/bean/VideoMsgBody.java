/*
 * Plain holder for a video message's id, file name, size, duration, image URL and video URL.
 */
package cn.calnotra.bean;

/**
 * 视频消息包含的内容
 * 
 *
 */
public class VideoMsgBody
{
	public String id;
	public String fileName;
	public long fileSize;
	public long duration;
	public String imageUrl;
	public String videoUrl;
}
