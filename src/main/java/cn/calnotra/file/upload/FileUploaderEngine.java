/*
 * Runs upload tasks on a fixed pool of three low-priority threads and keeps the shared state those
 * tasks consult: the set of active uploads, listener maps keyed by file path, a pause flag with
 * its lock, and one lock per URI. An upload is active from prepareUploadTaskFor until a cancel
 * removes it, and isCancelUploadFile reports whether it is absent from that set. The path-based
 * cancel methods build a probe of the right subclass and match it through that subclass's equals.
 */
package cn.calnotra.file.upload;

import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.file.upload.listener.FileUploadProcressListener;
import cn.calnotra.util.SimbaLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 上传文件引擎
 * 
 */
public class FileUploaderEngine {
	
	/**
	 * Core and maximum pool size are both this value, so the pool never grows past three threads.
	 */
	private final int threadPoolSize = 3;
	/**
	 * Thread.MIN_PRIORITY is 1, so workers run at priority 3.
	 */
	private final int threadPriority = Thread.MIN_PRIORITY + 2;
	private final String TAG = "FileLoaderEngine";
	
	/**
	 * Static, so every executor this class creates shares it. Once 200 tasks are waiting, execute
	 * rejects further ones under ThreadPoolExecutor's default abort policy.
	 */
	private static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(200);
	
	/**
	 * Created on the first submit and created again after stop shuts it down.
	 */
	private Executor taskExecutorForCachedFiles;
	
	private final AtomicBoolean paused = new AtomicBoolean(false);
	
	private final Map<String, FileUploadProcressListener> progressListeners = new HashMap<String, FileUploadProcressListener>();
	
	private final Map<String, FileUploadListener> loadListeners = new HashMap<String, FileUploadListener>();
	
	/**
	 * Uploads that have been prepared and not yet cancelled, matched through the subclasses'
	 * equals. The copy-on-write set lets the cancel loops remove entries while they iterate a
	 * snapshot.
	 */
	private final CopyOnWriteArraySet<FileUploadData> cacheKeys = new CopyOnWriteArraySet<FileUploadData>();
	private final Object pauseLock = new Object();
	
	/**
	 * Filled lazily by getLockForUri and emptied by stop.
	 */
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();
	
	public FileUploaderEngine() {
		
    }
	
	void submit(final FileUploadTask task) {
		initExecutorsIfNeed();
		taskExecutorForCachedFiles.execute(task);
	}
	
	public int getTaskCount(){
		// Counts tasks waiting in the shared queue, not tasks already running.
		return taskQueue.size();
	}
	
	/**
	 * After shutdown, the next submit builds a new pool on the same static queue.
	 */
	public void stop() {
		synchronized (uriLocks) {
			uriLocks.clear();
		}
		if ((taskExecutorForCachedFiles != null) && !((ExecutorService) taskExecutorForCachedFiles).isShutdown()) {
             ((ExecutorService)taskExecutorForCachedFiles).shutdown();
        }
	}
	
	/**
	 * 取消上传任务
	 * @param fileUploadData
	 */
	public void cancelUploadingTaskFor(FileUploadData fileUploadData){
		// Drops the upload from the active set without calling cancelFileUpload or removing its
		// listeners, unlike the path-based cancels below.
		if (cacheKeys.contains(fileUploadData)) {
			cacheKeys.remove(fileUploadData);
		}
	}
	
	/**
	 * 取消上传自己网盘文件
	 */
	public boolean cancelUploadShareFileTaskFor(String clanid, long foldid, String filepath){
		// Serves only as a lookup key. ShareSpaceFileData equals compares group id, folder id and
		// path, so a stored entry with the same three values matches.
		FileUploadData fileUploadData = new ShareSpaceFileData(clanid, foldid, filepath);
		boolean result = false;
		Iterator<FileUploadData> it = cacheKeys.iterator();
		while(it.hasNext()){
			FileUploadData temp = it.next();
			// Calling equals on the stored entry means entries of the other shown subclasses never
			// match this probe.
			if (temp != null && temp.equals(fileUploadData)) {
				temp.cancelFileUpload();
				cacheKeys.remove(temp);
				// 删除相关上传进度监听
				removeProgressListeners(filepath);
				// 删除相关上传状态监听
				removeFileUploadingListener(filepath);
				// Returns true only for the first match, after its task is cancelled and both
				// listeners are removed.
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 取消H5文件上传
	 */
	public boolean cancelUploadFileForH5TaskFor(String url_upload, String filepath){
		// Matches any stored H5FileData with the same path, because H5FileData.equals does not
		// compare the URL passed in.
		FileUploadData fileUploadData = new H5FileData(url_upload, filepath);
		boolean result = false;
		Iterator<FileUploadData> it = cacheKeys.iterator();
		while(it.hasNext()){
			FileUploadData temp = it.next();
			if (temp != null && temp.equals(fileUploadData)) {
				temp.cancelFileUpload();
				cacheKeys.remove(temp);
				// 删除相关上传进度监听
				removeProgressListeners(filepath);
				// 删除相关上传状态监听
				removeFileUploadingListener(filepath);
				result = true;
				break;
			}
		}
		return result;
	}
	
	/* put progressListener listener by none-document uri*/
	protected void put(String fileUrl,FileUploadProcressListener listener){
		// A null listener is ignored, so passing null does not clear an existing registration.
		// removeProgressListeners does that.
		if(listener != null){
			this.progressListeners.put(fileUrl, listener);
		}
		
	}
	/* get progressListener listener by none-document uri*/
	protected FileUploadProcressListener getProgressListeners(String fileUrl){
		if(this.progressListeners.containsKey(fileUrl)){
			return this.progressListeners.get(fileUrl);
		}else{
			return null;
		}
	}
	
	/* remove progressListener listener by none-document uri*/
	protected void removeProgressListeners(String fileUrl){
		if(this.progressListeners.containsKey(fileUrl)){
			this.progressListeners.remove(fileUrl);
		}
	}
	
	
	/* put loadListener listener by none-document uri*/
	protected void put(String fileUrl,FileUploadListener listener){
		// As with the progress map, passing null leaves any existing entry in place.
		if(listener != null){
			this.loadListeners.put(fileUrl, listener);
		}
		
	}
	
	/* get loadListener listener by none-document uri*/
	protected FileUploadListener getListeners(String fileUrl){
		SimbaLog.v(TAG, "getListeners:" + fileUrl);
		if(this.loadListeners.containsKey(fileUrl)){
			return this.loadListeners.get(fileUrl);
		}else{
			return null;
		}
	}
	
	/* remove loadListener listener by none-document uri*/
	protected void removeFileUploadingListener(String fileUrl){
		SimbaLog.v(TAG, "removeFileUploadingListener:" + fileUrl);
		if(this.loadListeners.containsKey(fileUrl)){
			this.loadListeners.remove(fileUrl);
		}
	}
		
	/**
	 * 准备上传任务
	 * @param fileUploadData
	 * @return
	 */
	public boolean prepareUploadTaskFor(FileUploadData fileUploadData) {
        boolean res = false;
        // Returns true only when the upload was not yet active and has now been added. An equal
        // entry already present gives false.
        if (!cacheKeys.contains(fileUploadData)) {
            // 如果任务列表中不存在，则把文件上传请求添加到任务列表
        	cacheKeys.add(fileUploadData);
            res = true;
        }
        return res;
    }
	
	/**
	 * 判断该文件上传是否已经被取消
	 * @param fileUploadData
	 * @return
	 */
    public boolean isCancelUploadFile(FileUploadData fileUploadData) {
    	// Anything not in the active set counts as cancelled, including uploads that were never
    	// prepared.
    	return !cacheKeys.contains(fileUploadData);
    }
	
	/**
	 * 暂停上传任务
	 */
    void pause() {
        // Sets the flag that getPause exposes. Nothing in this class sets it back to false.
        paused.set(true);
    }
	
	
	
	AtomicBoolean getPause() {
        return paused;
    }
	
	Object getPauseLock() {
        return pauseLock;
    }
	
	ReentrantLock getLockForUri(String uri) {
	    // Synchronizing on the map makes check-then-create atomic, so concurrent callers with the
	    // same uri get the same lock.
	    synchronized (uriLocks) {
	        ReentrantLock lock = uriLocks.get(uri);
	        if (lock == null) {
	            lock = new ReentrantLock();
	            uriLocks.put(uri, lock);
	        }
	        return lock;
	    }
	}
	
	/**
	 * 初始化相关资源
	 */
	private void initExecutorsIfNeed() {
		// Builds the pool again when it was never made or stop has shut it down.
		if(taskExecutorForCachedFiles == null || ((ExecutorService) taskExecutorForCachedFiles).isShutdown()){
			taskExecutorForCachedFiles = createTaskExecutor(threadPoolSize, threadPriority);
		}
       
    }
	
	public static Executor createTaskExecutor(int maxThreadPoolSize, int threadPriority) {
       // Core equals maximum and keep-alive is zero, so the pool keeps a fixed set of threads and
       // extra tasks wait in taskQueue.
       return new ThreadPoolExecutor(maxThreadPoolSize, maxThreadPoolSize, 0L, TimeUnit.MILLISECONDS,taskQueue,
                createThreadFactory(threadPriority, "file-pool-"));
    }
   
   private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
       return new DefaultThreadFactory(threadPriority, threadNamePrefix);
   }
   
   private static class DefaultThreadFactory implements ThreadFactory {

       /**
        * Shared across factories, so each new pool takes the next number, for example
        * file-pool-2-thread-1 after one restart.
        */
       private static final AtomicInteger poolNumber = new AtomicInteger(1);

       private final ThreadGroup group;
       private final AtomicInteger threadNumber = new AtomicInteger(1);
       private final String namePrefix;
       private final int threadPriority;

       DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
           this.threadPriority = threadPriority;
           group = Thread.currentThread().getThreadGroup();
           namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-";
       }

       @Override
       public Thread newThread(Runnable r) {
           // A stack size of 0 lets the platform choose. Thread numbers count up per factory,
           // starting at 1.
           Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
           // A thread inherits daemon status from the thread that creates it, so it is forced off
           // here.
           if (t.isDaemon()) t.setDaemon(false);
           t.setPriority(threadPriority);
           return t;
       }
   }
}
