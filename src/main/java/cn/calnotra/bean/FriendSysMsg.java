package cn.calnotra.bean;

import cn.calnotra.util.TextUtil;

import java.io.Serializable;

/**
 * 好友系统消息 (t_friendsysmsg)
 * 
 * A request to become friends (type 240) or the answer to one of ours. result holds what was done
 * with a request: 0 not yet handled, 1 agreed, 2 refused, 3 no longer valid.
 */
public class FriendSysMsg implements Serializable {

	/** 请求加好友 */
	public static final int REQUEST_ADD_FRIEND_TYPE = 240;

	public String id;// 消息id
	public int type;// 消息类型
	public int senderid;// 发送者userid
	public int senderSimbaNum;// 发送者号码
	public String senderName;// 发送者名字
	public int receiveid;// 接收者userid
	public int receiveNum;// 接收者号码
	public String receiveName;// 接收者名字
	public long time;// 消息时间
	public int result;// 处理结果
	public String authContent;// 验证信息
	public int fgid;// 好友分组

	public FriendSysMsg() {
	}

	/** 事件标题 */
	public String getTitle() {
		if (type == REQUEST_ADD_FRIEND_TYPE) {
			return "好友请求";
		}
		return "好友验证消息";
	}

	/** 事件内容 */
	public String getContent() {
		if (type == REQUEST_ADD_FRIEND_TYPE) {
			if (!TextUtil.isEmpty(authContent)) {
				return "申请添加我为好友：" + authContent;
			}
			return "申请添加我为好友";
		}
		// 添加好友结果：0 为添加成功
		return result == 0 ? "同意添加为好友" : "拒绝添加为好友";
	}

	/** 事件是否已被处理，只有好友请求需要处理 */
	public boolean isHandler() {
		if (type == REQUEST_ADD_FRIEND_TYPE) {
			return result != 0;
		}
		return true;
	}
}
