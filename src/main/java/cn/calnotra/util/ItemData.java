package cn.calnotra.util;

/**
 * 漫游消息内容切割后的一段：文本或图片标签（RoamingMessageParse 使用）
 */
public class ItemData {

	/**
	 * 这一段的内容：文本，或整段 IMG 标签
	 */
	public String mContent;

	/**
	 * 类型：0为文本，1为图片
	 */
	public int type;

	public ItemData(String content, int type) {
		this.mContent = content;
		this.type = type;
	}
}
