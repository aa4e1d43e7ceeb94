/*
 * Tracks, per download address, whether a download is queued or running, which listeners to
 * notify, and a lock that keeps two tasks for one address from downloading at once. FileLoader
 * calls prepareLoadingTaskFor first; only when it returns true does it fetch the address lock with
 * getLockForUri and submit a task, otherwise it only registers listeners with put. The pause flag
 * and pause lock are handed out to tasks, and stop clears all state and wakes any thread waiting
 * on the pause lock.
 */
package cn.calnotra.file.loader;

import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载文件引擎
 * 
 * Keeps, per download address, the listeners to notify, whether a download is queued or running,
 * and the lock that keeps two tasks for one address apart. LoadFileTask runs on its pool.
 */
public class FileLoaderEngine {

	/**
	 * Core and maximum sizes are equal and the queue is unbounded, so at most three downloads run
	 * and the rest wait in order.
	 */
	private final int threadPoolSize = 3;
	/**
	 * Thread.MIN_PRIORITY is 1, so workers run at priority 3, below the normal 5.
	 */
	private final int threadPriority = Thread.MIN_PRIORITY + 2;

	private ExecutorService taskExecutor;

	private final AtomicBoolean paused = new AtomicBoolean(false);
	private final Object pauseLock = new Object();

	/**
	 * Addresses whose download is queued or running. Being absent means not started or
	 * cancelled; LoadFileTask checks it between chunks.
	 */
	private final Set<String> loadingUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private final ConcurrentHashMap<String, CopyOnWriteArrayList<FileLoadingListener>> loadListeners = new ConcurrentHashMap<String, CopyOnWriteArrayList<FileLoadingListener>>();

	private final ConcurrentHashMap<String, CopyOnWriteArrayList<FileLoadingProgressListener>> progressListeners = new ConcurrentHashMap<String, CopyOnWriteArrayList<FileLoadingProgressListener>>();

	/**
	 * Weak keys let a lock go once nothing holds its address string; access is synchronized.
	 */
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();

	FileLoaderEngine() {
	}

	/**
	 * 提交下载任务，线程池在首次使用及stop之后重新创建
	 */
	synchronized void submit(LoadFileTask task) {
		// stop leaves the field null, so the first submit after it builds a fresh pool; both
		// methods synchronize on this engine, so a task never reaches a pool that stop is shutting
		// down.
		if (taskExecutor == null || taskExecutor.isShutdown()) {
			taskExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>(), new DefaultThreadFactory(threadPriority, "fileloader-pool-"));
		}
		taskExecutor.execute(task);
	}

	/**
	 * 准备下载任务
	 * @return true表示新加入下载队列，false表示该地址已在下载
	 */
	boolean prepareLoadingTaskFor(String fileUrl) {
		// Set.add is atomic and returns false for an address already present, so when two callers
		// race for one address only one of them starts a task.
		return fileUrl != null && loadingUrls.add(fileUrl);
	}

	/**
	 * 该地址是否在下载队列中（等待或正在下载）
	 */
	boolean isLoading(String fileUrl) {
		return fileUrl != null && loadingUrls.contains(fileUrl);
	}

	/**
	 * 该地址是否正在下载（任务已持有该地址的锁）
	 */
	boolean isRunning(String fileUrl) {
		if (fileUrl == null) {
			return false;
		}
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(fileUrl);
			// A lock exists from the moment a task is prepared but is held only while a task runs,
			// so unlocked means waiting.
			return lock != null && lock.isLocked();
		}
	}

	/**
	 * 下载是否已取消（也包括从未加入队列的地址）
	 */
	boolean isCancelLoading(String fileUrl) {
		// Both an address never prepared and one removed by cancelLoadingTaskFor or stop report
		// true.
		return !isLoading(fileUrl);
	}

	/**
	 * 取消下载任务：正在下载的任务在读取下一段数据时停止
	 */
	void cancelLoadingTaskFor(String fileUrl) {
		if (fileUrl != null) {
			// Nothing is interrupted here; a running task only stops once it sees the address is
			// gone.
			loadingUrls.remove(fileUrl);
		}
	}

	ReentrantLock getLockForUri(String fileUrl) {
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(fileUrl);
			// Repeated calls for one address return the same lock for as long as its entry stays
			// in the map.
			if (lock == null) {
				lock = new ReentrantLock();
				uriLocks.put(fileUrl, lock);
			}
			return lock;
		}
	}

	/**
	 * 任务结束后释放该地址的锁（锁未被持有时）
	 */
	void cancelLock(String fileUrl) {
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(fileUrl);
			// A held lock is left in place, so a later getLockForUri still returns the lock the
			// running task holds and not a new one.
			if (lock != null && !lock.isLocked()) {
				uriLocks.remove(fileUrl);
			}
		}
	}

	/* 添加下载状态监听，同一监听只添加一次 */
	void put(String fileUrl, FileLoadingListener listener) {
		if (fileUrl == null || listener == null) {
			return;
		}
		CopyOnWriteArrayList<FileLoadingListener> list = loadListeners.get(fileUrl);
		if (list == null) {
			list = new CopyOnWriteArrayList<FileLoadingListener>();
			// If another thread stored a list first, that list is used, so no listener is dropped
			// by the race.
			CopyOnWriteArrayList<FileLoadingListener> old = loadListeners.putIfAbsent(fileUrl, list);
			if (old != null) {
				list = old;
			}
		}
		// addIfAbsent compares with equals, so a listener registered twice is notified once.
		list.addIfAbsent(listener);
	}

	/* 添加下载进度监听，同一监听只添加一次 */
	void put(String fileUrl, FileLoadingProgressListener listener) {
		if (fileUrl == null || listener == null) {
			return;
		}
		CopyOnWriteArrayList<FileLoadingProgressListener> list = progressListeners.get(fileUrl);
		if (list == null) {
			list = new CopyOnWriteArrayList<FileLoadingProgressListener>();
			CopyOnWriteArrayList<FileLoadingProgressListener> old = progressListeners.putIfAbsent(fileUrl, list);
			if (old != null) {
				list = old;
			}
		}
		list.addIfAbsent(listener);
	}

	CopyOnWriteArrayList<FileLoadingListener> getListeners(String fileUrl) {
		// Returns null when no listener was ever registered for the address, so callers must
		// check.
		return fileUrl == null ? null : loadListeners.get(fileUrl);
	}

	CopyOnWriteArrayList<FileLoadingProgressListener> getProgressListeners(String fileUrl) {
		return fileUrl == null ? null : progressListeners.get(fileUrl);
	}

	void removeFileLoadingListener(String fileUrl) {
		if (fileUrl != null) {
			loadListeners.remove(fileUrl);
		}
	}

	void removeProgressListeners(String fileUrl) {
		if (fileUrl != null) {
			progressListeners.remove(fileUrl);
		}
	}

	AtomicBoolean getPause() {
		return paused;
	}

	Object getPauseLock() {
		return pauseLock;
	}

	/**
	 * 停止所有下载（切换帐号时调用）：取消全部任务并清除监听，线程池在下次下载时重建
	 */
	synchronized void stop() {
		loadingUrls.clear();
		loadListeners.clear();
		progressListeners.clear();
		if (taskExecutor != null && !taskExecutor.isShutdown()) {
			// shutdownNow interrupts the running workers and drops the tasks still queued.
			taskExecutor.shutdownNow();
		}
		taskExecutor = null;
		synchronized (uriLocks) {
			// Any task started after this gets a new lock, unrelated to locks held by tasks still
			// running.
			uriLocks.clear();
		}
		// Wake tasks waiting on a pause so they can see the cancellation and end.
		paused.set(false);
		synchronized (pauseLock) {
			pauseLock.notifyAll();
		}
	}

	private static class DefaultThreadFactory implements ThreadFactory {

		private static final AtomicInteger poolNumber = new AtomicInteger(1);

		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		private final int threadPriority;

		DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
			this.threadPriority = threadPriority;
			// poolNumber is static, so each pool rebuilt after stop gets a new name, e.g.
			// fileloader-pool-2-thread-1.
			namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
			t.setDaemon(false);
			t.setPriority(threadPriority);
			return t;
		}
	}
}
