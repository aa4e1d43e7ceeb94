/*
 * Singleton that appends the logcat lines containing this process id to a per-day file in the
 * directory FileHelper.getBasePath gives for "log". start spawns a daemon LogDumper thread, which
 * runs the logcat command and filters its output. stop clears the thread's running flag and kills
 * the logcat process. Both calls are synchronized, and start after the thread has died makes a new
 * one.
 */
package cn.calnotra.util;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本进程的 logcat 输出写到应用目录 log 子目录下，每天一个文件
 */
public class LogcatHelper {

	private static final String TAG = "LogcatHelper";

	private static LogcatHelper instance = null;

	private LogDumper mLogDumper = null;

	private String mPathLogcat;

	private int mPid;

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	private LogcatHelper(Context context) {
		mPathLogcat = FileHelper.getBasePath("log");
		mPid = Process.myPid();
	}

	/**
	 * 开始写日志，已在写时不重复开始
	 */
	public synchronized void start() {
		// A dumper that has ended, because logcat failed or was stopped, is replaced, so start
		// also restarts logging.
		if (mLogDumper == null || !mLogDumper.isAlive()) {
			mLogDumper = new LogDumper(String.valueOf(mPid), mPathLogcat);
			mLogDumper.start();
		}
	}

	public synchronized void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	private static class LogDumper extends Thread {

		private java.lang.Process logcatProc;
		private BufferedReader mReader = null;
		private volatile boolean mRunning = true;
		private String mPid;
		private FileOutputStream out = null;

		LogDumper(String pid, String dir) {
			setName("LogDumper");
			setDaemon(true);
			mPid = pid;
			// The file name is fixed when the thread is made, so a run that passes midnight keeps
			// writing the earlier day's file.
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
			try {
				out = new FileOutputStream(new File(dir, "logcat-" + day + ".log"), true);
			} catch (IOException e) {
				SimbaLog.e(TAG, "open log file failed: " + e);
			}
		}

		void stopLogs() {
			mRunning = false;
			if (logcatProc != null) {
				logcatProc.destroy();
			}
		}

		@Override
		public void run() {
			if (out == null) {
				return;
			}
			try {
				logcatProc = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
				String line;
				// mRunning is checked only between lines. stopLogs also destroys the process so
				// that a blocked readLine returns. A line is kept when the pid digits appear
				// anywhere in it as a plain substring.
				while (mRunning && (line = mReader.readLine()) != null) {
					// 只记本进程的日志
					if (line.length() == 0 || !line.contains(mPid)) {
						continue;
					}
					out.write((line + "\n").getBytes());
				}
			} catch (IOException e) {
				// 没有 logcat 命令时不写日志
				SimbaLog.w(TAG, "logcat unavailable: " + e);
			} finally {
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				try {
					if (mReader != null) {
						mReader.close();
					}
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
