/*
 * Static helpers for files on external storage: rolling daily debug logs, directory and file
 * creation, copying, listing and sorting, readable size strings, media-scan requests, and progress
 * reporting while a stream is written. The public log methods are synchronized static wrappers
 * that all funnel into writeLogInfoToFile. That method prunes old files in the target directory,
 * caps today's file size, then appends one line stamped with the current user's simbaid.
 * write2SDFromInput is the only instance method with state: it reports progress through sendMsg to
 * a caller-supplied Handler.
 */
package cn.calnotra.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FileUtils {

	private static final String TAG = "FileUtils";
	/**
	 * These four values prefix the daily log files; writeLogInfoToFile appends a yy-MM-dd date and
	 * ".txt", so each prefix gets one file per day.
	 */
	public static final String	CHILD_FILE_NAME_voipdebug	= "voipdebug";
    public static final String	CHILD_FILE_NAME_voiplog	= "voiplog";
    public static final String	CHILD_FILE_NAME_tmlog	= "tmlog";
    public static final String	CHILD_FILE_NAME_voipexception	= "voipexc";

	/** SD卡的目录 **/
	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/";

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * The pattern "#0.00" always prints two decimals and at least one integer digit, so 0.5
	 * becomes "0.50".
	 */
	private static DecimalFormat df = new DecimalFormat("#0.00");

	
	/**
	 * 记录voip关键节点日志文件
	 * @param content
	 */
	public synchronized static void writeVoipDebugToFile(String content)
	{
		try {
			// All the synchronized static log writers lock FileUtils.class, so two of them can
			// never append to the same file at the same moment.
			writeLogInfoToFile(FileHelper.getVoipPath(), content, CHILD_FILE_NAME_voipdebug);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录voip关键节点日志文件
	 * @param content
	 */
	public synchronized static void writeVoipLogToFile(String content)
	{
		try {
			writeLogInfoToFile(FileHelper.getVoipPath(), content, CHILD_FILE_NAME_voiplog);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录voip关键节点日志文件，不受日志开关限制
	 * @param content
	 */
	public synchronized static void writeVoipExcToFile(String content)
	{
		try {
			writeLogInfoToFile(FileHelper.getVoipPath(), content, CHILD_FILE_NAME_voipexception);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录voip关键节点日志文件，不受日志开关限制
	 * @param isIgnoreRelease true:开发包
	 * @param content
	 */
	public synchronized static void writeVoipExcToFile(boolean isIgnoreRelease,String content)
	{
		// When the flag is false the content is dropped without any output.
		if(isIgnoreRelease)
		{
			try {
				writeLogInfoToFile(FileHelper.getVoipPath(), content, CHILD_FILE_NAME_voipexception);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 日志
	 * @param content
	 */
	public synchronized static void writeTmLogToFile(boolean isIgnoreRelease,String content)
	{
		if(isIgnoreRelease)
		{
			try {
				writeLogInfoToFile(FileHelper.getTelConferencePath(), content, CHILD_FILE_NAME_tmlog);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取文件的后缀名
	 * @param s
	 * @return
	 */
	 
	public static String getFileExtensionName( String s) {
		String attachName=null;
		if(s != null)
		{
			// For "a.tar.gz" only "gz" is returned, and "name." gives an empty string. A name with
			// no dot, or a null name, gives null.
			int i = s.lastIndexOf(".");
			if (i != -1 && i < s.length()) {
				attachName = s.substring(i + 1);
			}
		}
		return attachName;
	}
	
	/***
	 * 记录日志
	 * @param path
	 * @param str
	 * @param childName
	 */
	 
	private static void writeLogInfoToFile(File path, String str, String childName) {
		try {
			Date d = new Date();
			SimpleDateFormat sdf_yyMMdd = new SimpleDateFormat("yy-MM-dd");

			// Before each write, every entry in the log directory older than five days is deleted,
			// whatever its prefix.
			File file_d = path;
			if (file_d.isDirectory()) {

				File[] fs = file_d.listFiles();
				if(fs != null)
				{
					for (File f : fs) {
						// 5*24*60*60*1000 is 432,000,000 ms, which still fits in an int, so the
						// sum with lastModified does not overflow.
						if (f.lastModified() + 5 * 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
							f.delete();
						}
					}
				}
			}

			File file = new File(path, childName + sdf_yyMMdd.format(d) + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);

			// available() on a freshly opened FileInputStream serves here as the file's byte
			// count.
			long total_B = fis.available();
			fis.close();
			float total_M = total_B / (float) 1024 / (float) 1024;
			// 0.11 MB is about 115,343 bytes. Past that, the file is overwritten with "clear log",
			// and the new entry is appended after it.
			if (total_M > 0.11) {
				FileWriter fw = new FileWriter(file);
				fw.write("clear log");
				fw.close();
			}
			// The true flag opens the file in append mode, so the new entry follows what is
			// already there.
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), true)));

			// The id stays 0 when no user is logged in.
			int id = 0;

			// 防止当前用户为空时的空指针异常
			UserInfoBean bean = GlobalVarData.getInstance().getCurrentUser();
			if (bean != null) {

				id = bean.simbaid;
			}
			// Each entry reads: "开始", the time, "simba=" and the id, the fixed "|im
			// isOnline=|content-->" marker, the content, then "结束" and a newline.
			out.append("开始" + CommonUtil.getTime(System.currentTimeMillis()) + "simba=" + id);

			out.append("|im isOnline=" + "|" + "content-->");
			out.append(str + "结束" + "\n");

			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	public static File creatSDFile(String fileName) throws IOException {
		// SDPATH already ends in "/", so the path holds a doubled separator, which File
		// normalizes. createNewFile throws an IOException if the parent directory is missing.
		File file = new File(SDPATH + "/" + fileName);
		file.createNewFile();
		return file;
	}

	public static String getSDFilePath(String path) {
		return SDPATH + path;
	}

	public static String getSDFilePath() {
		return SDPATH;
	}

	/**
	 * 生成唯一符
	 * @return
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 创建SD卡目录
	 * 
	 * @param dirName 目录名
	 * @return
	 */
	public static File creatSDDir(String dirName) {
		// The result of mkdirs is ignored, so the returned File may not exist if creation failed.
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 创建目录
	 * @param name
	 * @return
	 */
	public static File creatDir(String name) {
		File dir = new File(name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断文件是否删除
	 * @param fileName
	 * @return
	 */
	public static boolean isFileDelete(String fileName) {
		File file = new File(fileName);
		return !file.exists();
	}

	/**
	 * 文件存在时先删除，返回文件是否仍存在
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
		SimbaLog.v(TAG, "SDPATH + fileName : " + fileName);
		return file.exists();
	}

	private int downLoadFileSize;

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * @param urlStr
	 * @param fileSize
	 * @param input
	 * @param handler
	 * @param outPut
	 * @throws IOException
	 */
	public void write2SDFromInput(String urlStr, int fileSize, InputStream input, Handler handler, OutputStream outPut) throws IOException {
		// The counter is an instance field, so it is reset on each call. Callers sharing one
		// instance share the counter.
		downLoadFileSize = 0;
		sendMsg(0, fileSize, handler, "");
		byte buffer[] = new byte[4096];
		int numread;
		int downloadCount = 0;
		while ((numread = input.read(buffer)) > 0) {
			downloadCount++;
			outPut.write(buffer, 0, numread);
			downLoadFileSize += numread;
			// Progress is sent on reads 1, 5, 9 and so on, to cut Handler traffic. With 4096-byte
			// reads, that is about once per 16 KB.
			if ((downloadCount % 4) == 1) {
				sendMsg(1, downLoadFileSize, handler, "");
			}

		}
		// The finish message (what 2, carrying urlStr) is sent only when the byte total exactly
		// matches fileSize. A short or longer stream gets no completion message.
		if (fileSize == downLoadFileSize) {
			sendMsg(2, 0, handler, urlStr);
		}
	}

	/**
	 * { 发送消息给Handler }
	 */
	public void sendMsg(int flag, int downLoadFileSize, Handler handler, String urlStr) {
		// what carries the flag (0 start with total size, 1 progress, 2 done), arg1 carries the
		// byte count and obj carries the URL.
		Message msg = new Message();
		msg.arg1 = downLoadFileSize;
		msg.obj = urlStr;
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 文件大小
	 * @param fileS
	 * @return
	 */
	public static String getFileSize(long fileS) {
		String fileSizeString = null;
		// 5 bytes gives 0.0049 KB, raised to "0.01KB". 1536 gives "1.50KB". 3145728 (3<<20) gives
		// "3.00MB".
		if (fileS <= 0) {
			fileSizeString = "0KB";
		} else if (0 < fileS && fileS < 1 << 20) {
			double size = fileS * 1.0 / 1024;
			if (fileS * 1.0 / 1024 <= 0.01) {
				size = 0.01;
			}
			fileSizeString = df.format(size) + "KB";
		} else if (fileS < 1 << 30) {
			fileSizeString = df.format(fileS * 1.0 / (1 << 20)) + "MB";
		} else {
			fileSizeString = df.format(fileS * 1.0 / (1 << 30)) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 拷贝文件
	 * @param fromFile
	 * @param toFile
	 * @throws IOException 
	 */
	public static void copyFile(File fromFile, File toFile) throws IOException {
		// A null argument returns without copying and without error.
		if (fromFile == null || toFile == null) {
			return;
		}

		try {
			FileInputStream in = new FileInputStream(fromFile);
			FileOutputStream out = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];
			int ins;
			while ((ins = in.read(buffer)) != -1) {
				out.write(buffer, 0, ins);
			}
			in.close();
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		 catch (IOException e) {
			throw e;
		}
	}

	/**
	 * 获取给定目录下的文件列表
	 * @param file
	 * @return
	 */
	public static File[] listFiles(File file) {
		File[] list = null;
		// Returns null for a null argument or a non-directory. Otherwise it lists entries through
		// CustomFileFilter.
		if (file != null && file.isDirectory()) {
			list = file.listFiles(new CustomFileFilter());
		}
		return list;
	}

	/**
	 * 对文件按名称进行排序
	 * @param files
	 */
	public static void sortByName(List<File> files) {
		if (files != null) {
			// The list is sorted in place: directories first, each group by name ignoring case.
			Collections.sort(files, new CustomComparator());
		}
	}

	/**
	 * 自定义文件名过滤器
	 */
	public static class CustomFileFilter implements FileFilter {

		@Override
		public boolean accept(File dirname) {
			// Rejects entries whose names start with ".", hiding dot-files and dot-directories
			// from listFiles.
			if (dirname != null && dirname.getName() != null && !dirname.getName().startsWith(".")) {
				return true;
			}
			return false;
		}

	}

	/**
	 * 通知系统扫描媒体文件入库
	 */
	public static void scanMediaFile(File file) {
		// Asks the media scanner, via a broadcast from the application context, to index the file
		// so it shows in media libraries.
		Uri data = Uri.fromFile(file);
		SimbaApplication.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
	
	/**
	 * 自定义文件名排序器
	 */
	public static class CustomComparator implements Comparator<File> {
		@Override
		public int compare(File pFile1, File pFile2) {
			// Null handling: a non-null first argument with a null second gives 1. Every case
			// where the first is null gives -1.
			int order = -1;
			if (pFile1 != null && pFile2 != null) {
				if (pFile1.isDirectory() && pFile2.isDirectory()) {
					order = pFile1.getName().compareToIgnoreCase(pFile2.getName());
				} else if (pFile1.isDirectory() && pFile2.isFile()) {
					order = -1;
				} else if (pFile1.isFile() && pFile2.isDirectory()) {
					order = 1;
				} else {
					order = pFile1.getName().compareToIgnoreCase(pFile2.getName());
				}
			} else if (pFile1 != null) {
				order = 1;
			}
			return order;
		}
	}
	
}
