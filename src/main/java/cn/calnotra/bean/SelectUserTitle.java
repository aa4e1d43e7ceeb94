package cn.calnotra.bean;

/**
 * 选择联系人界面的标题事件
 * 
 * Posted on EventBus by the picker pages so the hosting screen shows the matching title.
 */
public enum SelectUserTitle {
	SELECT_CONTACT_TITLE("选择联系人"),
	SELECT_FRIEND_TITLE("选择好友"),
	SELECT_GROUP_TITLE("选择群组"),
	SELECT_DISCUSSION_TITLE("选择讨论组"),
	SELECT_UNIT_TITLE("选择单位成员");

	private String title;

	private SelectUserTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
