/*
 * Builds share-space endpoint URLs by appending a fixed servlet path to the space-server base URL
 * from SharePrefs. Each call asks SharePrefs for the base URL again, so a changed server address
 * applies to the next URL built.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.util.SharePrefs;

public class ShareSpaceUrlUtil {
	public static final String UPLOADFILE_PATH = "/getSpaceServerUploadFileUrl";
	public static final String PATH = "/SharingSpaceServlet";
	public static final String ALLPATH = "/mySharingSpaceServlet";

	public static String getShareSpaceUrl() {
		return SharePrefs.getSapceServerUrl() + PATH;
	}

	public static String getUploadFileUrl() {
		return SharePrefs.getSapceServerUrl() + UPLOADFILE_PATH;
	}

	public static String getAllShareSpaceUrl() {
		return SharePrefs.getSapceServerUrl() + ALLPATH;
	}
}
