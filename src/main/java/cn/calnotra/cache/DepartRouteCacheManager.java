/*
 * Shows in a TextView the slash-separated path of a user's first department, from the top
 * department down. setDepartRoutName refreshes the listener at once on a cache hit. On a miss it
 * queues the user id with the listener and starts a GetDataTask on the thread pool. The task
 * computes each path with getDepartRoute, caches it under a lock on mCache and posts it to a
 * main-looper Handler, which refreshes the listener and removes it. A scroll listener pauses the
 * task while a list flings or is dragged.
 */
package cn.calnotra.cache;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TextUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 根据UserId加载部门路径信息.
 */
@SuppressLint("UseSparseArrays")
public class DepartRouteCacheManager {
  	
    private static DepartRouteCacheManager instance = null;
    
    public static AtomicBoolean mRunning = new AtomicBoolean(false);
    
    private static final String TAG = DepartRouteCacheManager.class.getName();
	
    private final int MAXSIZE = 500;
    /**
     * Both the worker and callers use mCache, and every access is synchronized on the map itself.
     */
    private HashMap<Integer,String> mCache = new HashMap<Integer,String>();
    private HashMap<Integer,String> mDepartRouteCache = new HashMap<Integer,String>();
    /**
     * Holds at most 500 pending user ids; when the queue is full, the oldest one is dropped.
     */
    private BlockingQueue<Integer> mUseridList = new ArrayBlockingQueue<Integer>(MAXSIZE,false);
    /**
     * Holds one listener per user id; a repeated request replaces the earlier listener.
     */
    private HashMap<Integer,DepartRouteListenerInterface> mCallbackMap = new HashMap<Integer,DepartRouteListenerInterface>();
    
    private AbsListView.OnScrollListener pauseOnScrollListener = null;
    
    public OnScrollListener getPauseOnScrollListener(){
    	if(pauseOnScrollListener == null){
    		pauseOnScrollListener = new OnScrollListener() {
    			@Override
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    				switch (scrollState) {
    				case OnScrollListener.SCROLL_STATE_IDLE:
    					resume();
    					break;
    				case OnScrollListener.SCROLL_STATE_FLING:
    					pause();
    					break;
    				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    					pause();
    					break;
    				}
    			}
    			
    			@Override
    			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    				
    			}
    		};
    	}
    	return pauseOnScrollListener;
    }
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private Object pauseLock = new Object();
    
    public void pause(){
    	paused.set(true);
    }
    
    public void resume(){
    	paused.set(false);
    	// paused is cleared before notifyAll, so a worker woken inside GetDataTask does not wait
    	// again.
    	synchronized (pauseLock) {
    		 pauseLock.notifyAll();
		}
    }
    
    private DepartRouteCacheManager(){
    }
    
    public static DepartRouteCacheManager getInstance() {
        if (instance == null) {
        	instance = new DepartRouteCacheManager();
        }
        return instance;
    }
    
    /**
     * Empties the caches and the queue but keeps the singleton and its scroll listener.
     */
    public static void clear() {
    	if(instance != null && instance.mCache != null)
    	{
    		synchronized (instance.mCache) {
    			instance.mCache.clear();
    		}
    		instance.mUseridList.clear();
    		instance.mCallbackMap.clear();
    		instance.mDepartRouteCache.clear();
    	}
	}
    
    public void setDepartRoutName(int userid,TextView departNameText) {
        try {
        	// The wrapper constructor clears the view and tags it before the lookup, so a cache
        	// hit fills it in straight away.
        	setDepartRoutName(userid,new SimpleLoadDepartName(departNameText,userid));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    public void setDepartRoutName(int userid,DepartRouteListenerInterface listener) throws InterruptedException{
    	boolean cached;
    	String cachedName;
    	// containsKey and get run under one lock so they see the same state; a cached empty string
    	// still counts as a hit.
    	synchronized (mCache) {
    		cached = mCache.containsKey(userid);
    		cachedName = mCache.get(userid);
    	}
    	if(cached){ 
    		/**
    		 * 如果缓存中有用户部门数据，则立即刷新
    		 */
		     if(listener != null){				
				// A cache hit refreshes on the caller's thread, and the listener is not stored.
				listener.refresh(cachedName,userid);
		     }
    	}
    	else if(!mUseridList.contains(userid)){
    		if(mUseridList.size() == MAXSIZE){
    			mUseridList.poll();  //头部元素出队列
    		}
    		
    		// A worker is submitted only when the queue was empty and no worker reports that it is
    		// running.
    		if(mUseridList.size() == 0){
    			/**
    			 * 如果用户id队列为空，则启动异步线程
    			 */
    			mUseridList.put(userid); //尾部元素入队
    			mCallbackMap.put(userid, listener);
    			 //启动异步线程
		    	 if(!mRunning.get()){
		    		SimbaApplication.simbaThreadpool.execute(new GetDataTask()); //启动异步线程
		    	 }
    		}
    		else{
    			mUseridList.put(userid); //尾部元素入队
    			mCallbackMap.put(userid, listener);
    		}
    	}
    	else{
    		mCallbackMap.put(userid, listener);
    	}
    }
    
    public String getDepartRoute(int departid)
    {
    	String s;
    	// The parent path is built recursively first and then "/name" is appended; the recursion
    	// stops at a department whose parent is 0. Example: Dev (9) under Tech (5, parent 0) gives
    	// Tech/Dev. An id missing from the department table gives the company name if it matches
    	// the company, otherwise "".
    	DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
    	if(depart != null && depart.departId == departid){
    		if(depart.parentDepartId == 0){
    			s = depart.departName;
    		}
    		else
    		{
    			s = getDepartRoute(depart.parentDepartId) + "/" + depart.departName;
    		}
    	}
    	else
    	{
    		CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
    		if(companyBean != null && companyBean.id == departid)
    		{
    			s = companyBean.name;
    		}
    		else
    		{
    			s = "";
    		}
    	}
    	return s;
    }
    
    class SimpleLoadDepartName implements DepartRouteListenerInterface{
    	private Reference<TextView> mTextViewRef;
    	private int mUserid;
    	
		/**
		 * The view is tagged with the user id, so refresh ignores a result once the view has been
		 * reused for another user.
		 */
		public SimpleLoadDepartName(TextView textView,int userid) {
			mTextViewRef = new WeakReference<TextView>(textView);
			mUserid = userid;
			textView.setText("");
			textView.setTag(userid);
		}

		@Override
		public void refresh(String departNames, int userid) {
			if (mTextViewRef != null) {
				TextView mTextView = mTextViewRef.get();
				if (mTextView != null && (mTextView.getTag() != null)) {
					Integer id = (Integer) mTextView.getTag();
					if (id == userid) {
						if (!TextUtil.isEmpty(departNames)) { 
							mTextView.setVisibility(View.VISIBLE);
							mTextView.setText(departNames); 
						} else { 
							mTextView.setVisibility(View.GONE); 
						}						
					}
				}
			}
		}
	}
    
    class GetDataTask extends Thread{
	  	private final static int TIMEOUT = 3; //单位毫秒
	  	private volatile boolean mTaskTerminated = false;
	  	private int userid;	  	
	    List<DepartRelationBean> list = null;
	  
	  	@Override
	  	public void run(){  		 
	  		 while(!mTaskTerminated){
	  			  try {
	  				mRunning.set(true);
	  	    		if(paused.get()){
	  	    			synchronized (pauseLock) {
				              // paused is checked again under the lock, so a resume that runs just
				              // before wait() is not missed.
				              if (paused.get()) {
								try {
									pauseLock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				              }
	  	    			}
	  	    		}

	  	    		userid = mUseridList.poll(TIMEOUT,TimeUnit.MILLISECONDS);
	  	    		if(userid == 0){
	  	    			continue;
	  	    	    }
	  	    		
	  	    		 list = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByUserId(userid);
					 String departRouteName;
	  	    		 if(list != null && list.size() > 0){
						 // Only the first relation is used, so a user in several departments shows
						 // a single path.
						 DepartRelationBean dr = list.get(0);
						 if(mDepartRouteCache.containsKey(dr.departId)){
							 departRouteName = mDepartRouteCache.get(dr.departId);
						 }
						 else
						 {
							 departRouteName = getDepartRoute(dr.departId);
						 }
	  	    			
						 // The same lock as the callers guards the write, so a reader never sees a
						 // half-updated map.
						 synchronized (mCache) {
							 mCache.put(userid, departRouteName);
						 }

						 Message m = handler.obtainMessage(userid);
						 m.obj = departRouteName;
						 handler.sendMessage(m);
					  }
					 else
					 {
						 synchronized (mCache) {
							 // A user with no relations is cached as "", so later requests hit the
							 // cache and the view is hidden.
							 mCache.put(userid, "");
						 }

						 Message m = handler.obtainMessage(userid);
						 m.obj = "";
						 handler.sendMessage(m);
					 }
	  	    	  }
	  			  catch (InterruptedException e) {
	  				e.printStackTrace();
	  	    	  }
	  			  catch(RuntimeException e){
	  				e.printStackTrace();
	  	    	  }
	  	    	  finally{
					  // mRunning is cleared after each pass, and the loop ends once the queue is
					  // empty.
					  mRunning.set(false);
	  	    		  if(mUseridList.size() <= 0){
	  	    			mTaskTerminated = true;
	  	    		  }
					  if(list != null)
					  {
						  list.clear();
						  list = null;
					  }
				}
			}
		}  
	}
    
    Handler handler = new Handler(Looper.getMainLooper()){
 		@Override
 		public void handleMessage(Message msg) {
 			int userid = msg.what;
 			String departName = (String) msg.obj;
 			DepartRouteListenerInterface callback = mCallbackMap.get(userid);
 			if(callback != null){
 				callback.refresh(departName, userid);
 			}
 			// The listener is removed after one delivery, so each request refreshes its view at
 			// most once.
 			mCallbackMap.remove(msg.what);
 		}
 	};
    
    public interface DepartRouteListenerInterface {
        public void refresh(String departNames,int userid);
    }
}
