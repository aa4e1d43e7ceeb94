/*
 * Downloads one file over HTTP on a worker thread, or reuses a copy already on disc, and reports
 * the result to the listeners the engine keeps under the file's URL. run() first waits out a
 * global pause, registers the newest listeners, then takes the per-URL lock from the loading info;
 * a task that finds that lock held returns early and leaves the callbacks to the task holding it.
 * Bytes stream into a temporary file while percentage progress is published, then the file is
 * copied to its final place. Success, failure and cancel callbacks are posted through the Handler,
 * and each clears the URL's listener lists afterwards.
 */
package cn.calnotra.file.loader;

import android.os.Handler;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.com.OfflineFileCom;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadFileTask implements Runnable {

	private static final String TAG = "LoadFileTask";

	/**
	 * Starts at -1 but the constructor overwrites it; a positive value replaces the server's
	 * content length when computing progress.
	 */
	private long mFileSize = -1;

	private Handler handler;
	private String mFileUrl;
	private String mFileName;
	private FileLoaderEngine engine;
	private FileLoaderOptions mFileLoaderOptions;
	private FileLoadingInfo mFileLoadingInfo;
	
	private FileLoadingListener mlistener;
	private FileLoadingProgressListener mProgressListener;

	/**
	 * Set to false by the existence-check callback when the server answers code 202 or 203;
	 * downloadFile() aborts when it is false.
	 */
	boolean exsit = true;
	/**
	 * Server message from the existence check, passed to onLoadingFailed.
	 */
	String describe;

	public LoadFileTask(FileLoadingInfo fileLoadingInfo, FileLoaderEngine engine, Handler handler,
	                    FileLoaderOptions options) {
		this.engine = engine;
		this.handler = handler;
		this.mFileLoadingInfo = fileLoadingInfo;
		this.mFileUrl = fileLoadingInfo.mFileUrl;
		this.mFileName = fileLoadingInfo.mFileName;
		this.mFileLoaderOptions = options;
		this.mFileSize = fileLoadingInfo.mFileSize;
	}

	@Override
	public void run() {

		// waitIfPaused() returns true only when the thread is interrupted while waiting, so the
		// task ends with no callback.
		if (waitIfPaused()) {
			return;
		}
		ReentrantLock loadFromUriLock = mFileLoadingInfo.loadFromUriLock;
		// 添加最新的监听器到引擎
		this.engine.put(mFileUrl, mFileLoadingInfo.mFileLoadingListener);
		this.engine.put(mFileUrl, mFileLoadingInfo.mFileLoadingProgressListener);
		// Listeners are registered before this check, so an early return still lets the running
		// task notify them.
		if (loadFromUriLock.isLocked()) {
			return;
		}
		loadFromUriLock.lock();
		try {
			// A non-blank path means the file is already stored, so success is reported without
			// any network request.
			String filePath = DiscUtil.getDiscFilePath(this.mFileLoaderOptions.filePath, mFileLoadingInfo.mFileUrl, mFileLoadingInfo.mFileName);
			if (filePath != null && !("".equals(filePath.trim()))) {//存在，回调
				fireSucceeEvent(filePath);
				return;
			}
			// Cancelled before the download starts: drop the cached progress for this URL and
			// report nothing.
			if (engine.isCancelLoading(mFileUrl)) {
				ProgressBarCache.getInstance().remove(mFileUrl);
				return;
			}
			// Null means the read loop saw a cancellation, which is reported as a cancel rather
			// than a failure.
			filePath = downloadFile();
			if (filePath != null) {
				fireSucceeEvent(filePath);
			} else {
				fireCancelEvent();
			}
		} catch (TaskCancelledException e) {
			e.printStackTrace();
			// Every error from downloadFile() arrives as TaskCancelledException and is reported as
			// a failure.
			fireFailEvent();
		} catch (Exception e) {
			e.printStackTrace();
			fireFailEvent();
		} finally {
			// Runs on every path, so the URL is unlocked and its task and lock are dropped by the
			// engine even after an exception.
			loadFromUriLock.unlock();
			engine.cancelLoadingTaskFor(mFileUrl);
			engine.cancelLock(mFileUrl);
		}
	}

	
	private void fileisExsit(){
		// An id of 0 skips the server check, leaving exsit at true.
		if(0!=mFileLoadingInfo.mFileid){
			OfflineFileCom.isOfflineFileExsit(mFileLoadingInfo.mFileid,new TextHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers, String jsonStr,
						Throwable error) {
					exsit=true;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String jsonStr) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						int code = jsonObj.optInt("code");
						describe=jsonObj.optString("describe");
						// Codes 202 and 203 mark the file as missing on the server.
						if (code==202||code==203) {
							exsit=false;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			});
		}
	}
	
	private String downloadFile() throws TaskCancelledException {
		File tempFile = null;
		String filePath = null;
		try {
			// Data goes to a temporary file first so a partial download never lands at the target
			// path.
			tempFile = DiscUtil.getTempDiscFile();
			fileisExsit();
			if(!exsit){
				throw new TaskCancelledException();
			}
			boolean succee = downloadFile(mFileUrl, tempFile, mFileSize);
			if (succee) {
				File targetFile = null;
				// Compared by reference with the shared video options; video files are named from
				// mFileName, and isInsideDir rejects a name such as "../a.mp4" that resolves
				// outside the video folder.
				if (mFileLoaderOptions == SimbaApplication.videoOptions) {
					targetFile = new File(FileHelper.getVideoFilePath(), mFileName);
					File videoDir = new File(FileHelper.getVideoFilePath(), ".");
					if (!isInsideDir(videoDir, targetFile)) {
						throw new TaskCancelledException();
					}
				} else {
					targetFile = DiscUtil.getDiscFile(this.mFileLoaderOptions.filePath, mFileUrl, mFileName);
				}
				
				FileUtils.copyFile(tempFile, targetFile); 
				filePath = targetFile.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new TaskCancelledException();
		} catch (Exception e) {
			e.printStackTrace();
			throw new TaskCancelledException();
		} finally {
			// The temporary file is removed on success, cancel and failure alike, after its copy
			// is made.
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
		}
		return filePath;
	}

	private boolean downloadFile(String url, File targetFile, long fileSize)
			throws IOException, TaskCancelledException {
		boolean loadStatus = false;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		// Requests the unencoded body so the bytes read match the length used for the percentage.
		get.setHeader("Accept-Encoding", "identity");
		FileOutputStream fileOut = null;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			// The caller's size wins whenever it is positive; the server's length is kept only
			// when fileSize is not positive and the server sent one.
			if (length == -1 || fileSize > 0) {
				length = fileSize;
			}
			InputStream inputStream = entity.getContent();
			if (inputStream != null) {
				fileOut = new FileOutputStream(targetFile);
				byte[] buffer = new byte[1024];
				int length1 = -1;
				long total = 0;
				int percent = 0;//当前百分比
				int tempPercent = 0;//上次百分比
				while ((length1 = inputStream.read(buffer)) != -1) {
					// Checked once per buffer of up to 1024 bytes; returning false makes the
					// caller report a cancel.
					if (engine.isCancelLoading(url)) {
						loadStatus = false;
						ProgressBarCache.getInstance().remove(url);
						return loadStatus;
					}
					fileOut.write(buffer, 0, length1);
					total += length1;
					// For example 512000 of 1024000 bytes gives 50; events fire only when the
					// whole percent rises, so at most about one per percent.
					percent = (int) (total * 100.0f / length);
					if (percent > tempPercent) {
						ProgressBarCache.getInstance().put(url, percent);
						fireProgressEvent(total, length);
					}
					tempPercent = percent;
				}
				loadStatus = true;
			}
			fileOut.flush();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			if (targetFile != null) {
				targetFile.deleteOnExit();
			}
			throw new TaskCancelledException();
		} finally {
			if (fileOut != null) {
				fileOut.close();
			}
		}
		return loadStatus;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links, and the trailing separator stops
		// "/videos2/a" from matching the directory "/videos".
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	private boolean waitIfPaused() {
		AtomicBoolean pause = engine.getPause();
		if (pause.get()) {
			// The flag is read again under the lock so a resume between the two reads does not
			// leave the thread waiting.
			synchronized (engine.getPauseLock()) {
				if (pause.get()) {
					try {
						engine.getPauseLock().wait();
					} catch (InterruptedException e) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean fireProgressEvent(final long current, final long total) {
		// Thread.interrupted() also clears the interrupt flag, so an interrupted worker drops this
		// event and continues with the flag reset.
		if (isTaskInterrupted()) {
			return false;
		}
		if (handler != null) {
			Runnable r = new Runnable() {
				public void run() {
					try {
						CopyOnWriteArrayList<FileLoadingProgressListener> list = engine.getProgressListeners(mFileUrl);
						if (list != null) {
							for (FileLoadingProgressListener fileListener : list) {
								if (fileListener != null) {
									fileListener.onProgressUpdate(mFileUrl, mFileLoadingInfo.mReferenceView.get(), current, total);
								}
							}
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
			};
			runTask(r, handler);
		}
		return true;
	}

	private void fireSucceeEvent(final String filePath) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					CopyOnWriteArrayList<FileLoadingListener> list = engine.getListeners(mFileUrl);
					if (list != null) {
						// Holding the list's monitor keeps the callbacks and the listener removal
						// together as one step.
						synchronized (list) {
							SimbaLog.v(TAG, "file fireSucceeEvent");
							for (FileLoadingListener fileListener : list) {
								if (fileListener != null) {
									fileListener.onLoadingComplete(mFileUrl,
											filePath);
								}
							}
							// Removing the listeners stops a later task for the same URL from
							// notifying them a second time.
							engine.removeFileLoadingListener(mFileUrl);
							engine.removeProgressListeners(mFileUrl);
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		};
		runTask(r, handler);
	}

	/**
	 * Like the cancel event, this is skipped when the thread is interrupted; the success event has
	 * no such check.
	 */
	private void fireFailEvent() {
		if (isTaskInterrupted()) {
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				try {
					CopyOnWriteArrayList<FileLoadingListener> list = engine.getListeners(mFileUrl);
					if (list != null) {
						synchronized (list) {
							for (FileLoadingListener fileListener : list) {
								if (fileListener != null) {
									fileListener.onLoadingFailed(mFileUrl, describe);
								}
							}
							engine.removeFileLoadingListener(mFileUrl);
							engine.removeProgressListeners(mFileUrl);
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		};
		runTask(r, handler);
	}

	private void fireCancelEvent() {
		if (isTaskInterrupted()) {
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				try {
					CopyOnWriteArrayList<FileLoadingListener> list = engine.getListeners(mFileUrl);
					if (list != null) {
						synchronized (list) {
							SimbaLog.v(TAG, "file fireCancelEvent");
							for (FileLoadingListener fileListener : list) {
								if (fileListener != null) {
									fileListener.onLoadingCancelled(mFileUrl);
								}
							}
							engine.removeFileLoadingListener(mFileUrl);
							engine.removeProgressListeners(mFileUrl);
						}
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		};
		runTask(r, handler);
	}

	private boolean isTaskInterrupted() {
		return Thread.interrupted();
	}

	/**
	 * With a null handler the event is dropped.
	 */
	static void runTask(Runnable r, Handler handler) {
		if (handler != null) {
			handler.post(r);
		}
	}

	/**
	 * Thrown inside downloadFile() for every abort or error; run() turns it into a failure
	 * callback.
	 */
	class TaskCancelledException extends Exception {
		String error;
		public TaskCancelledException() {
			super();
		}
		public TaskCancelledException(String error) {
			super();
			this.error=error;
		}
	}
}
