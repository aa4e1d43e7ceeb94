/*
 * Shows in a TextView the names of all departments a user belongs to. setDepartName answers from
 * mCache when it can; otherwise putUserid queues the user id with a listener and starts a single
 * GetDataTask on the thread pool. The task drains the queue, joins department names looked up
 * through the user's relations and a per-department name cache, stores the result in mCache and
 * posts it to a main-looper Handler, which refreshes that id's listener and removes it. A scroll
 * listener pauses the task while a list flings or is dragged. It also has company and
 * department-name lookups.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 根据UserId加载部门信息.
 */
@SuppressLint("UseSparseArrays")
public class DepartCacheManager {
  	
    private static DepartCacheManager instance = null;
    
    /**
     * putUserid submits a worker only when it switches this flag from false to true, so at most
     * one GetDataTask drains the queue at a time.
     */
    public static AtomicBoolean mRunning = new AtomicBoolean(false);
    
    private static final String TAG = "DepartCacheManager";
    
    /**
     * This caps the pending queue; when it is full, the oldest queued id is dropped so that newer
     * requests get in.
     */
    private final int MAXSIZE = 500;
    private ConcurrentHashMap<Integer,String> mCache = new ConcurrentHashMap<Integer,String>();
    /**
     * Maps a department id to its name, so each department is read from the DAO once until clear;
     * the worker fills it.
     */
    private HashMap<Integer,String> mDepartNameCache = new HashMap<Integer,String>();
    private BlockingQueue<Integer> mUseridList = new ArrayBlockingQueue<Integer>(MAXSIZE,false);
    /**
     * Holds one listener per user id; a later request for the same id replaces the earlier
     * listener, so only the latest view is refreshed.
     */
    private HashMap<Integer,LoadDepartNameListenerInterface> mCallbackMap = new HashMap<Integer,LoadDepartNameListenerInterface>();
    /**
     * -1 means not loaded; it stays -1 when no company row exists, and the DAO is then queried
     * again on the next call.
     */
    private int companyDepartid = -1;  //包含公司id 同时快捷查询
    
    private AbsListView.OnScrollListener pauseOnScrollListener = null;
    
    public boolean isCompanyDepartid(int departid)
    {
    	initCompanyDepartid();
    	return departid == companyDepartid;
    }
    
	/**
	 * @Description：根据部门id,向上得到所有父级部门数据
	 * 只包含父级部门，不含根部门
	 */
    public static void getParentDeparts(List<DepartBean> set,int departid)
    {
    	// The recursion follows parentDepartId upward and stops at 0 or at a missing row. Each
    	// department found is inserted at index 0, and one whose parent is 0 is left out. Example:
    	// 9's parent is 5, 5's parent is 1 and 1's parent is 0; a call with 9 yields [5, 9].
    	if(departid == 0){
    		return;
    	}
    	
    	DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
    	if(departBean != null){
    		if(departBean.parentDepartId != 0){
    			
    			set.add(0, departBean);
    		}
    		getParentDeparts(set,departBean.parentDepartId);
    	}
    }

    private void initCompanyDepartid()
    {
    	if(companyDepartid == -1)
    	{
    		CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
    		if(company != null){
    			companyDepartid =  company.id ;
    		}
    	}
    }
    public int getCompanyDepartId()
    {
    	initCompanyDepartid();
    	return companyDepartid;
    }
    public String getDepartName(int departid){
    	String departName;
    	// Looks in the department table first, then falls back to the company when its id matches,
    	// otherwise returns "".
    	DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
    	if(depart != null && depart.departId == departid){
    		departName = depart.departName;
    	}
    	else
    	{
    		CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
    		if(companyBean != null && companyBean.id == departid)
    		{
    			departName = companyBean.name;
    		}
    		else
    		{
    			departName = "";
    		}
    	}
    	return departName;
    }
    
    public OnScrollListener getPauseOnScrollListener(){
    	// Built once and shared, so every list that uses it controls the same worker.
    	if(pauseOnScrollListener == null){
    		pauseOnScrollListener = new OnScrollListener() {
    			@Override
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    				switch (scrollState) {
    				case OnScrollListener.SCROLL_STATE_IDLE:
    					resume();
    					break;
    				// Both fling and touch scrolling pause the worker; it stays blocked until the
    				// list goes idle and resume runs.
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
    	// paused is cleared before the notify, so a woken worker does not wait again.
    	paused.set(false);
    	synchronized (pauseLock) {
    		 pauseLock.notifyAll();
		}
    }
    
    private DepartCacheManager(){
    }
    
    public static DepartCacheManager getInstance() {
        if (instance == null) {
        	instance = new DepartCacheManager();
        }
        return instance;
    }
    
    public static void clear() {
    	if(instance != null && instance.mCache != null) {
    		instance.mCache.clear();
    		instance.mUseridList.clear();
    		instance.mCallbackMap.clear();
    		instance.mDepartNameCache.clear();
    		// Reset to -1 so the company is read again; the singleton itself is kept.
    		instance.companyDepartid = -1;
    	}
	}
    
    private void putUserid(int userid,LoadDepartNameListenerInterface listener) throws InterruptedException{
    	// If the id is already queued, only its listener is replaced, so each id is looked up
    	// once.
    	if(!mUseridList.contains(userid)){
    		if(mUseridList.size() == MAXSIZE){
    			mUseridList.poll();
    		}
    		
    		// A worker is started only when the queue was empty, because a running worker is
    		// already draining a non-empty queue.
    		if(mUseridList.size() == 0){
    			mUseridList.put(userid);
    			mCallbackMap.put(userid, listener);
		    	 if(mRunning.compareAndSet(false, true)){
		    		SimbaApplication.simbaThreadpool.execute(new GetDataTask()); //启动异步线程
		    	 }
    		}
    		else{
    			mUseridList.put(userid);
    			mCallbackMap.put(userid, listener);
    		}
    	}
    	else{
    		mCallbackMap.put(userid, listener);
    	}
    }
    
    public void setDepartName(int userid,TextView textView)
    {
    	// On a cache hit the view is updated at once and given this id's tag, so a late result for
    	// another id is ignored; an empty string hides the view.
    	if (mCache.containsKey(userid)){
    		textView.setTag(userid);
    		String departName = mCache.get(userid);
    		if(!TextUtil.isEmpty(departName)){
    			textView.setText(TextUtil.getFliteStr(departName));
    			textView.setVisibility(View.VISIBLE);
    		}
    	    else{
    	    	textView.setVisibility(View.GONE);  	   
    	    }  	
    	}
    	else{
    		try {
				putUserid(userid,new SimpleLoadDepartName(textView, userid));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    class SimpleLoadDepartName implements LoadDepartNameListenerInterface{
    	private Reference<TextView> mTextViewRef;
    	private int mUserid;
    	
		/**
		 * Clears the text and tags the view with the user id. The WeakReference lets a dropped
		 * view be garbage collected while its request is still pending.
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
					// The Integer is unboxed here, so values are compared. A view reused for
					// another user fails this check and keeps its newer content.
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
	  	    			// paused is checked again under the lock, so a resume that runs between
	  	    			// the outer check and wait() is not missed.
	  	    			synchronized (pauseLock) {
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
					 if(list != null){
						 // The first non-empty name is appended alone and each later one is
						 // prefixed with 、. Example: relations to Sales and Support give
						 // Sales、Support.
						 StringBuffer strBuf = new StringBuffer();
						 int index = 0;
						 String departName = "";
						 for(DepartRelationBean dr : list){			
							 if(mDepartNameCache.containsKey(dr.departId)){
								 departName = mDepartNameCache.get(dr.departId);
							 }
							 else{		
								 DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(dr.departId);
								 if(depart != null){
									 mDepartNameCache.put(dr.departId, depart.departName);
									 departName = depart.departName;
								 }
							 }
							 
							 if(!TextUtil.isEmpty(departName)){ 
								 if(index == 0){
									 strBuf.append(departName);
									 index++;
								 }
								 else{
									 strBuf.append("、");
									 strBuf.append(departName);
								 }
							 }

						 }
						 // The string is cached even when it is empty, so later calls for this id
						 // hit the cache and hide the view instead of queuing again.
						 mCache.put(userid, strBuf.toString());

						 // what carries the user id and obj carries the string; the handler
						 // applies it on the main thread, where views must be changed.
						 Message m = handler.obtainMessage(userid);
						 m.obj = strBuf.toString();
						 handler.sendMessage(m);
					  }
	  	    	  }
	  			  catch (InterruptedException e) {
					  e.printStackTrace();
	  	    	  }
	  			  catch(RuntimeException e) {
	  	    	  }
	  	    	  finally {
	  	    		  // After each pass, an empty queue ends the loop, and mRunning is cleared so
	  	    		  // the next putUserid can start a new worker.
	  	    		  if(mUseridList.size() <= 0){
		  	    			mTaskTerminated = true;
		  	    		  }
	  	    		  mRunning.set(false);
	  	    		  // If an id arrived after the empty check and this worker wins mRunning back,
	  	    		  // the loop keeps going, so the id is not left unprocessed.
	  	    		  if(mTaskTerminated && mUseridList.size() > 0 && mRunning.compareAndSet(false, true)){
	  	    			  mTaskTerminated = false;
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
 			// The listener is removed after one delivery, so each queued request refreshes its
 			// view at most once.
 			int userid = msg.what;
 			String departName = (String) msg.obj;
 			LoadDepartNameListenerInterface callback = mCallbackMap.get(userid);
 			if(callback != null){
 				callback.refresh(departName, userid);
 			}
 			mCallbackMap.remove(msg.what);
 		}
 	};
    
    public interface LoadDepartNameListenerInterface {
        public void refresh(String departNames,int userid);
    }
}
