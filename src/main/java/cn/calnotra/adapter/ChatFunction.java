package cn.calnotra.adapter;

/**
 * 聊天底部功能项
 * 
 * One entry of the chat's function panel: the id handed back on a tap (the cases of
 * ChatActivity's onItemOnClickListener), the icon resource and the label.
 */
public class ChatFunction {

	/** 功能项id，点击时回传 */
	public int mItemId;

	/** 图标资源id */
	public int mImgResId;

	/** 功能名称 */
	public String mName;

	public ChatFunction(int itemid, int resId, String name) {
		this.mItemId = itemid;
		this.mImgResId = resId;
		this.mName = name;
	}
}
