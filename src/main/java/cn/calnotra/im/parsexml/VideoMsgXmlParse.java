/*
 * Fills a video chat message from the "ud_msg" element of an incoming IM event. It reads the file
 * and URL attributes and attaches them as a VideoMsgBody that shares the message id. It then saves
 * the body and sets the sender name, content and type on the message.
 */
package cn.calnotra.im.parsexml;

import cn.calnotra.AotImEvent;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.bean.VideoMsgBody;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaLog;

import org.w3c.dom.Element;

/** 
 * @ClassName: VideoMsgXmlParse 
 */
public class VideoMsgXmlParse {
    
    public static final String TAG = VideoMsgXmlParse.class.getName();

    /**
     * @Title: parseVideMsg
     * @param simbaChatMsg
     * @param event
     */
    public static void parseVideMsg(VideoMsgBean simbaChatMsg, AotImEvent event) {
        // The raw body is fetched twice, once to parse and once for the log line; if no element is
        // found, the message is left untouched.
        Element element = ImXmlParseUtil.getRecordNode(AotImCom.getInstance().getImPktRowBodyCopy(event),"ud_msg");
        SimbaLog.i(TAG,"视频消息："+AotImCom.getInstance().getImPktRowBodyCopy(event));
        if (element == null) {
            return;
        }
        int sender_id = RegexUtils.getInt(element.getAttribute("sender_id"));
        String sender_name = element.getAttribute("sender_name");
        int sessiond_id = RegexUtils.getInt(element.getAttribute("sessiond_id"));
        // Passes 0L as the fallback for file_size.
        long file_size = RegexUtils.getLong(element.getAttribute("file_size"),0L);
        String file_name = element.getAttribute("file_name");
        // file_duration is parsed as a float and then cast, so "12.9" gives 12.
        long file_duration = (long)RegexUtils.getFloat(element.getAttribute("file_duration"));
        String video_url = element.getAttribute("video_url");
        String image_url = element.getAttribute("image_url");
        String send_time = element.getAttribute("send_time");
        
        VideoMsgBody body = new VideoMsgBody();
        body.id = simbaChatMsg.id;
        body.fileName = file_name;
        body.fileSize = file_size;
        body.duration = file_duration;
        body.imageUrl = image_url;
        body.videoUrl = video_url;
        simbaChatMsg.addMsgBody(body);
        simbaChatMsg.saveBody();
        
        simbaChatMsg.mSenderName = sender_name;
        // The content field holds the video URL, not text.
        simbaChatMsg.mContent = video_url;
        simbaChatMsg.mMsgType = SimbaChatMessage.VIDEO_TYPE;
    }
    
}
