package cn.calnotra.im.parsexml;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImSvc;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 聊天消息包的解析，与 AotImCom.sendChatMessage 的组包对应：
 * 文本消息由若干 item 组成，文字 item 类型为 1，表情 item 类型为 2、内容为表情路径（如 "~/经典/5.gif"）；
 * 图片 item 类型为 2、内容为 "imcc-http-" 加图片地址；
 * 语音为命令 40607，参数 SoundFile；位置为命令 40608，参数 description、latitude、longitude（度）。
 */
public class ChatMsgParserUtil {

	private static final String TAG = ChatMsgParserUtil.class.getName();

	/** 图片 item 的前缀 */
	public static final String IMAGE_PREFIX = "imcc-http-";

	/** 一个消息包里最多读取的 item 数 */
	private static final int MAX_ITEM_COUNT = 1000;

	/**
	 * 解析聊天消息事件（27330 单聊、27734 我的设备、27431 群组/讨论组、27532 部门）。
	 * 一个包里的文字和表情连成一条文本消息，每张图片单独成一条消息，顺序与包内一致。
	 * 会话、发送者、时间和推送类型（0 即时、1 同步、2 离线）取自事件。解析失败返回空列表。
	 */
	public static List<SimbaChatMessage> parserMsg(AotImEvent event) {
		List<SimbaChatMessage> list = new ArrayList<SimbaChatMessage>();
		if (event == null) {
			return list;
		}
		AotImSvc svc = AotImCom.getInstance().getAotImSvc();
		if (svc == null) {
			return list;
		}
		long parser = svc.CreateChatMsgParser(svc.imSvc);
		if (parser == 0) {
			return list;
		}
		String senderNbr = "";
		String senderName = "";
		try {
			if (!svc.ChatMsgParserParseImPkt(parser, event.ImPktImpl)) {
				SimbaLog.e(TAG, "聊天消息包解析失败：" + event.toString());
				return list;
			}
			senderNbr = svc.ChatMsgParserGetHeaderSenderNbr(parser, event.SessionInfoPeerNbr == null ? "" : event.SessionInfoPeerNbr);
			senderName = svc.ChatMsgParserGetHeaderSenderNickname(parser, "");

			boolean handled = false;
			if (svc.ChatMsgParserHasCmd(parser)) {
				SimbaChatMessage msg = parseCmd(svc, parser, svc.ChatMsgParserGetCmd(parser));
				if (msg != null) {
					list.add(msg);
					handled = true;
				}
			}
			if (!handled && svc.ChatMsgParserHasMsg(parser)) {
				parseItems(svc, parser, list);
			}
		} finally {
			svc.DestroyChatMsgParser(parser);
		}

		for (SimbaChatMessage msg : list) {
			fillSession(msg, event, senderNbr, senderName);
			// 收到的位置消息保存坐标，显示时按消息id读取
			if (msg.mMsgType == SimbaChatMessage.LOCALTYPE) {
				msg.saveLocation();
			}
			// 收到的语音下载到本地，播放和时长都读本地文件
			if (msg.mMsgType == SimbaChatMessage.AUDIOTYPE) {
				msg.mContent = downloadSound(msg.mContent);
			}
		}
		validateSender(list, event, senderNbr, senderName);
		return list;
	}

	/**
	 * 命令消息：语音、位置；其他命令返回 null，按普通消息解析
	 */
	private static SimbaChatMessage parseCmd(AotImSvc svc, long parser, int cmd) {
		SimbaChatMessage msg = null;
		switch (cmd) {
		case AotImCmdConstant.CHAT_SOUNDFILE_MSG_CMD:
			msg = new SimbaChatMessage();
			msg.mMsgType = SimbaChatMessage.AUDIOTYPE;
			msg.mContent = nullToEmpty(svc.ChatMsgParserGetCmdParam(parser, AotImCmdConstant.SOUNDFILEPARAM, ""));
			break;
		case AotImCmdConstant.CHAT_LOCAL_MSG_CMD:
			msg = new SimbaChatMessage();
			msg.mMsgType = SimbaChatMessage.LOCALTYPE;
			msg.mContent = nullToEmpty(svc.ChatMsgParserGetCmdParam(parser, AotImCmdConstant.LOCAL_ADDRESS_NAME_PARAM, ""));
			// 坐标以度传送，本地按百万分之一度的整数保存
			msg.mLatitude = toMicroDegree(svc.ChatMsgParserGetCmdParam(parser, AotImCmdConstant.LOCAL_LATITUDE_PARAM, "0"));
			msg.mLongitude = toMicroDegree(svc.ChatMsgParserGetCmdParam(parser, AotImCmdConstant.LOCAL_LONGITUDE_PARAM, "0"));
			break;
		default:
			SimbaLog.i(TAG, "未处理的聊天命令：" + cmd);
			break;
		}
		return msg;
	}

	/**
	 * 语音文件下载到 audio 目录，返回本地路径；已下载过的直接返回，下载不成时返回原地址
	 */
	private static String downloadSound(String url) {
		if (!url.startsWith("http")) {
			return url;
		}
		File file = new File(FileHelper.getBasePath("audio"), "receiveVoice" + Integer.toHexString(url.hashCode()) + ".amr");
		if (file.isFile()) {
			return file.getPath();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new HttpCom().get(url).asStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			SimbaLog.w(TAG, "语音下载失败：" + url);
			file.delete();
			return url;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static int toMicroDegree(String value) {
		try {
			return (int) Math.round(Double.parseDouble(value.trim()) * 1000000);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 读取全部 item：文字与表情拼成文本，图片单独成消息
	 */
	private static void parseItems(AotImSvc svc, long parser, List<SimbaChatMessage> list) {
		StringBuilder text = new StringBuilder();
		svc.ChatMsgParserGotoFirstMsgItem(parser);
		int count = 0;
		while (!svc.ChatMsgParserMsgItemIsEnd(parser) && count++ < MAX_ITEM_COUNT) {
			int type = svc.ChatMsgParserGetMsgItemType(parser);
			String data = svc.ChatMsgParserGetMsgItemData(parser);
			if (data != null) {
				if (type == SimbaChatMessage.IMAGETYPE) {
					String imageUrl = getImageUrl(data);
					if (imageUrl != null) {
						flushText(text, list);
						SimbaChatMessage msg = new SimbaChatMessage();
						msg.mMsgType = SimbaChatMessage.IMAGETYPE;
						msg.mContent = imageUrl;
						list.add(msg);
					} else {
						text.append(getSmileyStr(data));
					}
				} else {
					text.append(data);
				}
			}
			svc.ChatMsgParserGotoNextMsgItem(parser);
		}
		flushText(text, list);
	}

	/**
	 * 图片 item 的图片地址；是表情时返回 null
	 */
	private static String getImageUrl(String data) {
		if (data.startsWith(IMAGE_PREFIX)) {
			return data.substring(IMAGE_PREFIX.length());
		}
		if (data.startsWith("http://") || data.startsWith("https://")) {
			return data;
		}
		return null;
	}

	private static void flushText(StringBuilder text, List<SimbaChatMessage> list) {
		if (text.length() > 0 && text.toString().trim().length() > 0) {
			SimbaChatMessage msg = new SimbaChatMessage();
			msg.mMsgType = SimbaChatMessage.TEXTTYPE;
			msg.mContent = text.toString();
			list.add(msg);
		}
		text.setLength(0);
	}

	/**
	 * 按事件填写会话、发送者、时间和推送类型
	 */
	private static void fillSession(SimbaChatMessage msg, AotImEvent event, String senderNbr, String senderName) {
		int myId = GlobalVarData.getInstance().getCurrentUserId();
		msg.id = UUID.randomUUID().toString();
		msg.mTime = getMsgTime(event);
		msg.mSenderName = nullToEmpty(senderName);
		msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
		if (event.isSyncMsg()) {
			msg.mMsgPushType = SimbaChatMessage.SYNC_MSG_TYPE;
		} else if (event.isOfflineMsg()) {
			msg.mMsgPushType = SimbaChatMessage.OFFLINE_MSG_TYPE;
		} else {
			msg.mMsgPushType = SimbaChatMessage.NORMAL_TYPE;
		}

		switch (event.EvCode) {
		case 27734:
			// 我的设备：会话id为0，发送者记为对方设备的登录类型（显示设备图标）
			msg.mContactType = 7;
			msg.mSessionid = 0;
			msg.mFromId = event.FromLoginType != 0 ? event.FromLoginType : -1;
			msg.mToUserId = myId;
			break;
		case 27431:
		case 27532:
			if (event.EvCode == 27532) {
				msg.mContactType = 4;
				msg.mCcUserid = (int) event.SessionInfoCcInnerID;
			} else {
				GroupBean group = GroupCacheManager.getInstance().getGroup((int) event.SessionInfoGroupID);
				msg.mContactType = (group != null && group.type != 0) ? 3 : 2;
			}
			msg.mSessionid = (int) event.SessionInfoGroupID;
			msg.mFromId = (int) event.SessionInfoPeerInnerID;
			msg.mToUserId = msg.mSessionid;
			msg.mSimbaid = RegexUtils.getInt(senderNbr);
			break;
		default:
			msg.mContactType = 1;
			if (event.SessionInfoT2TMyDeviceCcMsgPeerInnerID != 0) {
				// 本人在其他设备上发给对方的消息
				msg.mFromId = myId;
				msg.mSessionid = (int) event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
				msg.mToUserId = msg.mSessionid;
				msg.mSimbaid = RegexUtils.getInt(event.SessionInfoT2TMyDeviceCcMsgPeerNbr);
			} else {
				msg.mFromId = (int) event.SessionInfoPeerInnerID;
				msg.mSessionid = msg.mFromId;
				msg.mToUserId = myId;
				msg.mSimbaid = RegexUtils.getInt(senderNbr);
			}
			break;
		}
	}

	/**
	 * 发送者本地没有资料时先放一个占位记录并请求其资料
	 */
	private static void validateSender(List<SimbaChatMessage> list, AotImEvent event, String senderNbr, String senderName) {
		if (list.size() == 0 || event.EvCode == 27734) {
			return;
		}
		int peerId = (int) event.SessionInfoPeerInnerID;
		if (peerId != 0 && peerId != GlobalVarData.getInstance().getCurrentUserId() && !TextUtil.isEmpty(senderNbr)) {
			UserCacheManager.getInstance().validateLocalUser(peerId, senderNbr, TextUtil.isEmpty(senderName) ? senderNbr : senderName);
		}
		if (event.SessionInfoT2TMyDeviceCcMsgPeerInnerID != 0 && !TextUtil.isEmpty(event.SessionInfoT2TMyDeviceCcMsgPeerNbr)) {
			UserCacheManager.getInstance().validateLocalUser((int) event.SessionInfoT2TMyDeviceCcMsgPeerInnerID,
					event.SessionInfoT2TMyDeviceCcMsgPeerNbr, event.SessionInfoT2TMyDeviceCcMsgPeerNbr);
		}
	}

	/**
	 * 消息时间：MsgDateTime（yyyy-MM-dd HH:mm:ss），没有时用 MsgDateTimeExact（秒或毫秒），都没有时取当前时间
	 */
	private static long getMsgTime(AotImEvent event) {
		long time = TimeUtils.getTime(event.MsgDateTime);
		if (time <= 0 && event.MsgDateTimeExact > 0) {
			time = event.MsgDateTimeExact < 100000000000L ? event.MsgDateTimeExact * 1000 : event.MsgDateTimeExact;
		}
		return time > 0 ? time : System.currentTimeMillis();
	}

	private static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 表情路径转为输入框里的表情标记，是 SimbaChatMessage.transitionSmiley 的反向：
	 * "~/经典/5.gif" 得 "&amp;&lt;img&gt;5&lt;img&gt;&amp;"，"~/猫咪/99.png" 得 400，"~/狮子/204.png" 得 205，
	 * "~/萝卜头/320.png" 得 321，"~/系列一/123.gif" 得 123。开头也可以是 "images/"。
	 * 认不出编号时返回 ""。
	 */
	public static String getSmileyStr(String src) {
		if (TextUtil.isEmpty(src)) {
			return "";
		}
		String path = src.trim().replace('\\', '/');
		int slash = path.lastIndexOf('/');
		String fileName = slash >= 0 ? path.substring(slash + 1) : path;
		String folder = "";
		if (slash > 0) {
			String parent = path.substring(0, slash);
			int parentSlash = parent.lastIndexOf('/');
			folder = parentSlash >= 0 ? parent.substring(parentSlash + 1) : parent;
		}
		int dot = fileName.indexOf('.');
		String numStr = dot >= 0 ? fileName.substring(0, dot) : fileName;
		int value = RegexUtils.getInt(numStr, -1);
		if (value < 0) {
			return "";
		}
		int id;
		if ("猫咪".equals(folder)) {
			id = value + 301;
		} else if ("狮子".equals(folder) || "萝卜头".equals(folder)) {
			id = value + 1;
		} else {
			id = value;
		}
		return "&<img>" + id + "<img>&";
	}
}
