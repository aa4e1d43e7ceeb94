package cn.calnotra.bean;

import java.io.Serializable;

/**
 * 群系统消息 (t_groupsysmsg)
 * 
 * An invitation to join a group, or the result of joining one. result holds what was done with an
 * invitation: 0 not yet handled, 1 agreed, 2 refused, 3 no longer valid.
 */
public class GroupSysMsg implements Serializable {
	public String id;// 消息id
	public int type;// 消息类型
	public int adminUserId;// 管理员userid
	public int adminSimbaNum;// 管理员号码
	public String adminName;// 管理员名字
	public int receiveid;// 接收者userid
	public int receiveNum;// 接收者号码
	public String receiveName;// 接收者名字
	public long time;// 消息时间
	public int result;// 处理结果
	public int groupid;// 群id
	public String groupName;// 群名称
	public int groupType;// 群类型 0:群 3:讨论组 (不保存)
	public int servid;// 群所在服务器ID
	public int picid;// 群头像

	public GroupSysMsg() {
	}

	/** 事件是否已被处理 */
	public boolean isHandler() {
		return result != 0;
	}
}
