package cn.calnotra;

/**
 * 用户在线状态信息，由IM类库（GetAotImUserStatusInfoList）按字段名填充后返回
 * 
 * Status：0 在线，1 忙碌，2 离开，3 隐身，4 离线（本地没有该用户的状态时也按 4 处理）
 * LoginType：登录设备类型，1 PC，2 iPhone，4 Android
 */
public class AotImUserStatusInfo implements Cloneable {

	/** 在线 */
	public static final int STATUS_ONLINE = 0;
	/** 忙碌 */
	public static final int STATUS_BUSY = 1;
	/** 离开 */
	public static final int STATUS_LEAVE = 2;
	/** 隐身（对别人显示为离线） */
	public static final int STATUS_HIDE = 3;
	/** 离线或未知 */
	public static final int STATUS_OFFLINE = 4;

	/** 用户id */
	public long InnerID;
	/** 在线状态 */
	public int Status = STATUS_OFFLINE;
	/** 登录模式 */
	public int LoginMode;
	/** 登录设备类型 */
	public int LoginType;
	/** 登录设备的Guid */
	public String Guid;
	/** 附带数据（设备名称等） */
	public String StrData;

	public AotImUserStatusInfo() {
	}

	/**
	 * 在线、忙碌、离开都算在线；隐身、离线不算
	 */
	public boolean isOnLine() {
		return Status == STATUS_ONLINE || Status == STATUS_BUSY || Status == STATUS_LEAVE;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return "AotImUserStatusInfo：InnerID=" + InnerID + ";Status=" + Status + ";LoginMode=" + LoginMode
				+ ";LoginType=" + LoginType + ";Guid=" + Guid + ";StrData=" + StrData;
	}
}
