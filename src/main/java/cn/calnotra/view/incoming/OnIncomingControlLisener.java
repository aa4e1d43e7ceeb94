package cn.calnotra.view.incoming;

/**
 * 来电界面按钮回调（ViewCallIncoming、ViewVideoIncoming 调用，IncomingActivity 实现）。
 * 返回 false 表示这次点击没有处理（例如连续快速点击）。
 */
public interface OnIncomingControlLisener {

	/** 拒接 */
	public boolean onClickHangup();

	/** 接听 */
	public boolean onClickAccept();

	/** 回复短信息后拒接 */
	public boolean onClickSendMsg();
}
