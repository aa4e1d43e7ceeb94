package cn.calnotra.activitys.offlinefile;

/**
 * 离线文件操作回调
 * 
 * CloudLayout reports to its host through this, so the host can update its own header (select
 * all, counts) and react to a download being queued.
 */
public interface FileOperationListener {

	/**
	 * 选中状态改变，或列表数据刷新
	 */
	public void fileSelect();

	/**
	 * 选中的文件已加入下载
	 */
	public void fileDownLoad();
}
