/*
 * Records crashes from any thread. init makes the single instance the process-wide default handler
 * and keeps the one it replaces. On a crash, uncaughtException writes a report with time, thread,
 * version, device and stack trace to the log and to a file under the crash folder, then passes the
 * same exception to the kept handler.
 */
package cn.calnotra.application;

import android.content.Context;
import android.os.Build;

import cn.calnotra.util.FileHelper;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.SimbaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：记录日志并写入应用目录 crash 子目录，再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = null;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	/**
	 * Synchronized so two threads calling it first cannot create two instances.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理器，原来的处理器保留下来处理完后调用
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init again does not store this handler as its own predecessor, which would make
		// the chained call below call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while building or writing the report is swallowed, so the previous handler
		// is still called.
		try {
			handleException(thread, ex);
		} catch (Throwable t) {
			// 记录失败不影响后续处理
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void handleException(Thread thread, Throwable ex) {
		if (ex == null) {
			return;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(time).append('\n');
		sb.append("thread=").append(thread != null ? thread.getName() : "").append('\n');
		// The version line appears only after init has supplied a context.
		if (mContext != null) {
			sb.append("version=").append(PackUtils.getVersionName(mContext)).append('\n');
		}
		sb.append("model=").append(Build.MODEL).append(" sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append(sw.toString());
		SimbaLog.e(TAG, sb.toString());

		String fileTime = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		FileOutputStream out = null;
		try {
			// One file per crash, named by the second it was written.
			File file = new File(FileHelper.getBasePath("crash"), "crash-" + fileTime + ".log");
			out = new FileOutputStream(file);
			out.write(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			SimbaLog.w(TAG, "write crash log failed: " + e);
		} finally {
			// The stream is closed in finally, so it is closed whether or not the write fails.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
