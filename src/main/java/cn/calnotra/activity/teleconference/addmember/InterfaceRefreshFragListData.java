package cn.calnotra.activity.teleconference.addmember;

/**
 * 成员列表页面（Fragment）刷新接口：所在的 Activity 改变了选择的成员后调用
 */
public interface InterfaceRefreshFragListData {

	/**
	 * 数据未变，按当前选择重绘列表
	 */
	public void refreshListData();

	/**
	 * 重新设置列表数据
	 */
	public void resetListData();
}
