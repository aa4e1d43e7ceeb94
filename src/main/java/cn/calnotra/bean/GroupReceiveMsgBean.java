/*
 * Pairs a group id with its receive flag for one stored row.
 */
package cn.calnotra.bean;

/**
 * 群消息接收设置 (t_groupreceivemsg)
 */
public class GroupReceiveMsgBean {
	public int gid;// 群id
	public int receive;// 0:接收 1:不接收

	public GroupReceiveMsgBean() {
	}

	public GroupReceiveMsgBean(int gid, int receive) {
		this.gid = gid;
		this.receive = receive;
	}
}
