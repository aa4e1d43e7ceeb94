/*
 * Uploads a file, or the user's avatar, in one blocking multipart POST. Both entry points fill the
 * token, sid and fileName fields and pass them to upload. upload checks its inputs, posts with no
 * progress listener and returns the trimmed response body as the download URL.
 */
package cn.calnotra.com;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.com.http.Response;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 上传图片、语音、视频文件和头像（同步，在后台线程调用）。
 * 
 * 以multipart/form-data POST，文件字段为"upfile"，服务器返回的内容（纯文本）就是文件的下载地址。
 */
public class UploadImageFileCom
{
	private static final String TAG = "UploadImageFileCom";

	/**
	 * 上传文件
	 * 
	 * @param url 上传地址（设置 upload_for_mobile）
	 * @param file 要上传的文件
	 * @return 文件的下载地址
	 * @throws HttpException 上传失败，或服务器没有返回地址
	 */
	public static String uploadFile(String url, File file) throws HttpException
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", AotImCom.getInstance().getToken());
		map.put("sid", CustomVersionUtil.str_client_sid());
		map.put("fileName", file != null ? file.getName() : "");
		return upload(url, file, map);
	}

	/**
	 * 上传自己的头像
	 * 
	 * @param file 头像文件
	 * @param simbaNum 自己的号码
	 * @param filename 文件名
	 * @return 头像的下载地址
	 */
	public static String uploadHeaderImageFile(File file, int simbaNum, String filename) throws HttpException
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", AotImCom.getInstance().getToken());
		map.put("sid", CustomVersionUtil.str_client_sid());
		map.put("nbr", simbaNum + "");
		// Falls back to the file's own name only when filename is empty and a file is given. A
		// null file is then rejected inside upload.
		map.put("fileName", TextUtil.isEmpty(filename) && file != null ? file.getName() : filename);
		return upload(SharePrefs.getUploadFaceFileServiceUrl(), file, map);
	}

	private static String upload(String url, File file, HashMap<String, String> map) throws HttpException
	{
		if (TextUtil.isEmpty(url))
		{
			throw new HttpException("上传地址为空");
		}
		if (file == null || !file.exists())
		{
			throw new HttpException("文件不存在");
		}
		// With a null listener the entity never cancels, so a null response is not expected here.
		// The guards below still turn it into status -1.
		Response response = new HttpCom(map.get("token")).post(url, file, map, null);
		String fileUrl = response != null ? response.asString() : null;
		if (fileUrl != null)
		{
			// Trimming removes whitespace or a trailing newline around the plain-text reply. A
			// body of only whitespace then counts as empty and raises the error with the HTTP
			// status.
			fileUrl = fileUrl.trim();
		}
		SimbaLog.i(TAG, "upload " + file.getName() + " -> " + fileUrl);
		if (TextUtil.isEmpty(fileUrl))
		{
			throw new HttpException("服务器没有返回文件地址", response != null ? response.getStatusCode() : -1);
		}
		return fileUrl;
	}
}
