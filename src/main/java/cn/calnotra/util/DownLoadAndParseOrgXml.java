/*
 * Fetches an XML document over HTTP and returns it as a SAX InputSource decoded as GB2312. The
 * module argument selects the route: 0 reads the response directly. Modes 1 and 2 rewrite the URL
 * from .xml to .dat and save the download as a timestamp-named zip under FileHelper.getEntPath().
 * Mode 2 also decrypts it into a second file through AotImFeatureCom.FileDeCrypt, and both modes
 * then unzip and open the extracted file. HttpException and IOException are rethrown; other
 * exceptions, other module values or a failed unzip yield null.
 */
package cn.calnotra.util;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.com.http.Response;
import cn.calnotra.im.com.AotImFeatureCom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.xml.sax.InputSource;

/**
 * 下载文件和解析Org筛选的xml
 * 
 */
public class DownLoadAndParseOrgXml {
	private static final String TAG = "DownLoadAndParseOrgXml";
	/**
	 * Charset for every reader built in download, so the fetched or extracted XML must be encoded
	 * this way.
	 */
	public final static String ENCODE = "GB2312";

	public static InputSource download(String urlStr, int module, int userid)
			throws HttpException, IOException {
		// Holds only the zip download stream of modes 1 and 2; the finally block closes it, while
		// readers wrapped in the returned InputSource stay open for the parser.
		InputStream input = null;
		InputSource is = null;
		try {
            File unzipFile;
			String filename;
			switch (module) {
			case 0:
				// 直接下载XML
				Response res = new HttpCom().get(urlStr);
                BufferedReader br = null;
                // The response stream is wrapped rather than read, so the returned source reads
                // directly from the HTTP response.
                br = new BufferedReader(new InputStreamReader(res.asStream(), ENCODE));
                is = new InputSource(br);
				break;
			case 1:
				urlStr = getZipUrl(urlStr);
				// 下载Zip
				input = new HttpCom().get(urlStr).asStream();
				// 写入SDCard
				filename = System.currentTimeMillis() + ".zip";
				File path = FileHelper.getEntPath();
				File file = new File(path, filename);
				file.createNewFile();
				write2SDFromInput(file, input);
				// 解压Zip
				unzipFile = null;
				// unZipFile returns the extracted file's name or null; on null, is stays null and
				// download returns null.
				filename = ZipFileUtils
						.unZipFile(file, path.getPath());
				if (null != filename) {
					unzipFile = new File(path.getPath(), filename);
					InputStream fis = new FileInputStream(unzipFile);
					BufferedReader buffer = null;
					buffer = new BufferedReader(new InputStreamReader(fis,
							ENCODE));
					is = new InputSource(buffer);
				}
				break;
			case 2:
				urlStr = getZipUrl(urlStr);
				// 下载Zip
				input = new HttpCom().get(urlStr).asStream();
				// 写入SDCard
				filename = System.currentTimeMillis() + ".zip";
				path = FileHelper.getEntPath();
				file = new File(path, filename);
				file.createNewFile();
				write2SDFromInput(file, input);
				// 解密Zip
				String srcFileName = file.getPath();
				filename = System.currentTimeMillis() + ".zip";
				File unzipSrcFile = new File(path, filename);
				String destFileName = unzipSrcFile.getPath();
				// Decrypts the downloaded file into the new path; the unzip step below reads this
				// decrypted copy, not the original download.
				AotImFeatureCom.FileDeCrypt(srcFileName, destFileName, 1);
				// 解压Zip
				unzipFile = null;
				filename = ZipFileUtils.unZipFile(unzipSrcFile, path.getPath());
				if (null != filename) {
					unzipFile = new File(path.getPath(), filename);
					InputStream fis = new FileInputStream(unzipFile);
					BufferedReader buffer = null;
					buffer = new BufferedReader(new InputStreamReader(fis,
							ENCODE));
					is = new InputSource(buffer);
				}
				break;
			default:
				break;
			}
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Other exceptions, such as the RuntimeException from write2SDFromInput, are only
			// printed, and whatever is holds, usually null, is returned.
			e.printStackTrace();
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return is;
	}
	/**
	 * 将.xml替换成.dat
	 * @param urlStr
	 * @return
	 */
	public static String getZipUrl(String urlStr){
		String zipUrl = urlStr;
		// replace changes every occurrence, so "org.xml" becomes "org.dat"; a URL without ".xml"
		// is returned unchanged.
		if(urlStr.contains(".xml")){
			zipUrl = urlStr.replace(".xml", ".dat");
		}
		return zipUrl;
	}

	/**
	 * 把输入流的内容写到指定文件
	 * 
	 * @param file
	 * @param input
	 */
	public static void write2SDFromInput(File file, InputStream input) {

		// A null file or stream returns silently, leaving the already created file empty.
		if (file == null || input == null)
			return;
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length = 0;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Write failures are rethrown unchecked, which download's generic catch prints before
			// returning null.
			throw new RuntimeException(e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
