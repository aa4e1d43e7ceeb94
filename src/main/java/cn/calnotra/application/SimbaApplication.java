/*
 * Prepares process-wide state each time an app process starts: image loader options and
 * configuration, a shared executor and file download options, then, by process name, native
 * libraries, WeChat registration, crash handler, database, background services and JPush. Results
 * live in static fields that other classes read, and mContext must be set first because
 * initImageLoader and SimbaConfiguration read it. onTrimMemory frees caches when the UI is hidden,
 * and under TRIM_MEMORY_COMPLETE while running in the background it queues a message that clears
 * the activity stack after 15 minutes; cancelReceiveActivity removes that pending message.
 */
package cn.calnotra.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.AccountDatabase;
import cn.calnotra.file.loader.FileLoaderOptions;
import cn.calnotra.image.GrayRoundedBitmapDisplayer;
import cn.calnotra.service.AotImService;
import cn.calnotra.service.ContactService;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.PermissionUtil;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.UIUtils;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.Executor;

public class SimbaApplication extends Application {
	private static final String TAG = SimbaApplication.class.getName();
	/**
	 * Built in initImageLoader during onCreate, and null before that.
	 */
	public static DisplayImageOptions  options,inferiorOptions,drawobleoptions,serviceMsgOptions,roundOptions,headerNoDisckCacheOptions,headerOptions,headerGrayOptions,headerGrayNoDisckCacheOptions,discussionOptions,groupOptions,deviceOptions,guidOptions;
	/**
	 * Set only in the siphone process and the main process; the push, DownloadingService and
	 * extand processes leave them null.
	 */
	public static FileLoaderOptions shareSpaceOptions,noticeOptions,videoOptions,offlineOptions;
	/**
	 * Created in every process; the image loader configuration below does not use it, so its tasks
	 * run apart from image loading.
	 */
	public static Executor simbaThreadpool;
	/**
	 * Holds the application context rather than an activity, so keeping it in a static field keeps
	 * no activity alive.
	 */
	public static Context mContext;
	/**
	 * Created only in the main-process branch of onCreate, so it stays null in the other
	 * processes.
	 */
	public static IWXAPI api;
	/**
	 * One instance for the whole app; getMywmParams returns this same object, so every caller sees
	 * changes made by the others.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	/**
	 * Built on the thread that constructs the Application, so messages run on the main looper.
	 * onTrimMemory sends message what 0 here.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Checked again at delivery because the app may have come back to the foreground
			// during the 15-minute delay.
			if(GlobalVarData.isBackRun){
				StackManager.clear();
			}
		}
		
	};
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		/**初始化日志打印方式**/
		SimbaLog.setLogLevel(SimbaLog.Level.D);
		// Must come before initImageLoader, which reads mContext to reach the ActivityManager, and
		// before anything loads SimbaConfiguration.
		mContext = getApplicationContext();
		enabledStrictMode();
		UIUtils.getScreenWidth(mContext);
		initImageLoader(mContext);
		// The arguments are pool size 20, thread priority 5 and FIFO task order.
		simbaThreadpool =  DefaultConfigurationFactory.createExecutor( 20 , 5 , QueueProcessingType.FIFO );
		// Null when no running process matches this pid, and a null name falls to the final else
		// branch and gets the full main-process setup.
		String procseeName = getCurProcessName(mContext);
		FileHelper.setBasePath(mContext.getString(R.string.app_name));
		
		// The SIP process loads only its own native library and the file download options, and
		// skips the IM, WeChat and push setup.
		if(procseeName != null && procseeName.endsWith("siphone")){
			loadlib_sip();
			initFileLoaderOptions(mContext);
		}else if(procseeName != null && (procseeName.endsWith("siphone") || procseeName.endsWith("push") || procseeName.endsWith("DownloadingService") || procseeName.endsWith("extand"))){
			// 其他子进程无需初始化
		}else{
			// Main-process path. A failed load of aot_im is only printed, so the steps below still
			// run.
			loadLibrary();
			// The same key is used to create the API object and to register the app with WeChat.
			api = WXAPIFactory.createWXAPI(this,CustomVersionUtil.str_wx_key(),false);

			api.registerApp(CustomVersionUtil.str_wx_key());
			
			// The crash handler, account database and progress bar cache are created eagerly here
			// instead of on first use.
			CrashHandler.getInstance().init(mContext);
			AccountDatabase.getInstance(mContext);
			ProgressBarCache.getInstance();
		    initFileLoaderOptions(mContext);

		    startAotImServer();
		   //初始化通讯录--初始化完成后加载通讯录数据
		    if(PermissionUtil.checkContactPermission(getApplicationContext(), false)){
		    	// Contact loading starts only when the contact permission is already granted;
		    	// otherwise the cache is not filled at startup.
		    	LocalAllContactsCache.getInstance().startLoadData();
		    }
		   // ContactService is started whether or not the contact permission was granted.
		   Intent intent = new Intent(this, ContactService.class);
		   startService(intent);
		   
		   initJPush();
		}
		
		
	}
	
	/**
	 * 初始化极光推送
	 */
	 private void initJPush() {
		 JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		 JPushInterface.init(this);     		// 初始化 JPush
	 }
	 

	/**
	 * 预留的StrictMode开关，目前为空
	 */
	private void enabledStrictMode() {
		// The branch body is empty, so this method has no effect on any API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		}		
	}

	/**
	 * 加载方法
	 */
	public void loadLibrary() {
		// UnsatisfiedLinkError is caught and printed, so a missing or incompatible aot_im library
		// does not stop onCreate.
		try {
			System.loadLibrary("aot_im");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载方法SIPhone
	 */
	private void loadlib_sip() {
		// Handles the SIPhone library the same way as loadLibrary; only the siphone branch calls
		// this.
		try {
			System.loadLibrary("SIPhone");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点亮aot_im
	 */
	public void startAotImServer() {
		 // Uses the static mContext, so it can only run after onCreate has set it.
		 Intent intent = new Intent(mContext, AotImService.class);
		 startService(intent);
	}
	/***
	  * 初始化全局通用 文件下载Option
	  */
	 private static void initFileLoaderOptions(Context context) {

			
			// Each option sets only a directory name. The names are compile-time string constants,
			// so reading them does not initialize SimbaConfiguration.
			offlineOptions =  new FileLoaderOptions.Build().setFilePath(SimbaConfiguration.OFFLINEFILE_PATH).build();
			
		 	shareSpaceOptions = new FileLoaderOptions.Build().setFilePath(SimbaConfiguration.SHARESPACE_PATH).build();

		 	noticeOptions = new FileLoaderOptions.Build().setFilePath(SimbaConfiguration.RECEIVEFILE_PATH).build();
		 	
		 	videoOptions = new FileLoaderOptions.Build().setFilePath(SimbaConfiguration.VIDEO_PATH).build();
	 }
	 
	/**
	 * 设置ImageLoader
	 * 
	 * @param context
	 */
	private static void initImageLoader(Context context) {
		// 简单的Option配置
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_download)
		.showImageForEmptyUri(R.drawable.image_download_error)
		.showImageOnFail(R.drawable.image_download_error)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true)
		.cacheOnDisk(true).build();
		
		// 简单的Option配置 时性能要求较高的地方
		inferiorOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_download)
		.showImageForEmptyUri(R.drawable.image_download_error)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.image_download_error)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();

		// Same settings as options, kept as a separate field.
		drawobleoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_download)
				.showImageForEmptyUri(R.drawable.image_download_error)
				.showImageOnFail(R.drawable.image_download_error)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true)
				.cacheOnDisk(true).build();				
		

		// Also matches options in every setting.
		serviceMsgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_download)
				.showImageForEmptyUri(R.drawable.image_download_error)
				.showImageOnFail(R.drawable.image_download_error)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		// RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT lets the decoder shrink
		// by any whole factor. The displayer rounds corners at 20 px with a margin of 0.
		roundOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_download)
				.showImageForEmptyUri(R.drawable.image_download_error).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.image_download_error)
				.cacheInMemory(true).cacheOnDisk(true)
				 .displayer(new RoundedVignetteBitmapDisplayer(20, 0))
				.build();
	
		//圆角头像
		headerOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_male).
		showImageOnFail(R.drawable.face_male)
		.showImageForEmptyUri(R.drawable.face_male)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer())
		.build();
		
		// Disk caching is on here too, so this matches headerOptions setting for setting.
		headerNoDisckCacheOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_male)
		.showImageOnFail(R.drawable.face_male)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.face_male)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer())
		.build();
		
		// Gray avatar variant with gray placeholders and GrayRoundedBitmapDisplayer, cached in
		// memory and on disk.
		headerGrayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_male_gray)
		.showImageOnFail(R.drawable.face_male_gray)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.face_male_gray)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new GrayRoundedBitmapDisplayer())
		.build();
		
		// Like headerGrayOptions, but disk caching is off.
		headerGrayNoDisckCacheOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_male_gray)
		.showImageOnFail(R.drawable.face_male_gray)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.face_male_gray)
		.cacheInMemory(true).cacheOnDisk(false)
		.displayer(new GrayRoundedBitmapDisplayer())
		.build();
		
		
		
		// No displayer is set, so discussion images show square, while groupOptions rounds them;
		// neither caches on disk.
		discussionOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_group).
		showImageOnFail(R.drawable.face_group)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.face_group)
		.cacheInMemory(true).cacheOnDisk(false)
		.build();

		groupOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_group).
		showImageOnFail(R.drawable.face_group)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.face_group)
		.cacheInMemory(true).displayer(new RoundedBitmapDisplayer()).cacheOnDisk(false)
		.build();

		//PC设备头像
		deviceOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.face_pc_device).
		showImageOnFail(R.drawable.face_pc_device)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.face_pc_device)
		.cacheInMemory(true).cacheOnDisk(false)
		.build();		
		
		// No placeholders are set, so nothing is shown while loading or on failure, and images are
		// cached in memory only.
		guidOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(false)
		.build();
		ActivityManager am = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE));
		// getMemoryClass returns megabytes, which are turned into bytes here; a 64 MB class gives
		// 67,108,864.
		int memoryClass = am.getMemoryClass()*1024*1024;				
		// With a 64 MB class, memoryCacheSize gets 33,554,432 bytes and the LRU cache is capped at
		// 22,369,621. One loader thread at priority 3 (NORM_PRIORITY 5 minus 2) takes tasks in
		// FIFO order, the disk cache keeps up to 800 files, and images kept in memory are limited
		// to 1280 by 720.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(1)//线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCacheSize(memoryClass / 2 )
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new LRULimitedMemoryCache(memoryClass / 3))
				.diskCacheFileCount(800)//磁盘缓存文件数量
				.memoryCacheExtraOptions(1280, 720).build();
		// onCreate runs once in each process, so every process that starts gets its own loader and
		// memory cache.
		ImageLoader.getInstance().init(config);

	}
	
	
	/**
	 * Finds this process's name by matching its pid against the running app processes, for example
	 * a name ending in siphone.
	 */
	private String getCurProcessName(Context context) {  
        int pid = android.os.Process.myPid();  
        ActivityManager mActivityManager = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager  
                .getRunningAppProcesses()) {  
            if (appProcess.pid == pid) {  
                return appProcess.processName;  
            }  
        }  
        return null;  
  
    }  
	
	   /**
     * 得到自定义的WindowManager.LayoutParams
     * 
     * @return
     */
    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }
    
    /**
     * Only two levels take action; every other level, listed or not, does nothing beyond the base
     * call.
     */
    @Override
    public void onTrimMemory(int level) {
    	super.onTrimMemory(level);
    	switch(level){
    	// UI hidden: drops the in-memory user, department and group caches and the image memory
    	// cache, and leaves the image disk cache alone.
    	case TRIM_MEMORY_UI_HIDDEN:
    		UserCacheManager.clear();
    		DepartCacheManager.clear();
    		GroupCacheManager.getInstance().clear();
    		ImageLoader.getInstance().getMemoryCache().clear();
    		break;
    	case TRIM_MEMORY_COMPLETE:
    		// Removing any pending message first keeps at most one clear scheduled; 15*60*1000 is
    		// 900,000 ms, which is 15 minutes.
    		handler.removeMessages(0);
    		if(GlobalVarData.isBackRun)
    			handler.sendEmptyMessageDelayed(0, 15*60*1000);
    		break;
    	case TRIM_MEMORY_RUNNING_LOW:
    		break;
    	case TRIM_MEMORY_RUNNING_MODERATE:
    		break;
    	}
    	
    }
    
	/**
	 * Keeps the activity stack by dropping a pending clear, and has no effect when none is
	 * pending.
	 */
	public void cancelReceiveActivity(){
		handler.removeMessages(0);
	}
}
