package cn.calnotra.activitys.offlinefile;

/**
 * 我的文件
 * 
 * The user's own offline files (ActivityUtil.toCompanyOfflineFileActivity, from the web page's
 * file entry). Same screen as a contact's offline files, hosting CloudLayout, but without a
 * contact id, so CloudLayout stays in its own-files mode and lists them page by page.
 */
public class MineOfflineFileActivity extends FriendOfflineFilesActitivty {

	/**
	 * No contact: any "SIMBA" extra is ignored.
	 */
	@Override
	public void initIntentData() {
		simba = "";
	}
}
