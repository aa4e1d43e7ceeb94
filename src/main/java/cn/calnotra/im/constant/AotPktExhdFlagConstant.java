package cn.calnotra.im.constant;

/**
 * 消息包扩展头标志位（PktExhdFlag）
 * 
 * 发送时 ISPSetExhdFlagEx(isp, 2, 8, 32) 依次给出会话消息、同步消息、离线消息三个标志位，
 * 收到的事件里 PktExhdFlag 带哪一位，就说明该消息是以哪种方式送达的。
 */
public class AotPktExhdFlagConstant {

	/** 会话消息 */
	public static final long SESSION_MSG = 2L;

	/** 同步消息（本人其他设备收发过的消息） */
	public static final long SYNC_MSG = 8L;

	/** 离线消息 */
	public static final long OFFLINE_MSG = 32L;

	public static boolean is_sync_msg(long flag) {
		return (flag & SYNC_MSG) != 0;
	}

	public static boolean is_offline_msg(long flag) {
		return (flag & OFFLINE_MSG) != 0;
	}
}
