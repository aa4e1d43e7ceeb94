/*
 * Pages through server-stored chat history for one contact or one group, optionally filtered by a
 * keyword, and reports each page to a listener on the main thread. A caller first runs initUser or
 * initGroupid, then moves with startSearch, toFirstPage, toNextPage, toPrePage, toLastPage or
 * queryId. A move serves a page from mMessageCache when a matching key exists; otherwise query
 * hands the work to the application thread pool, where searchRoamingMessage fetches the total page
 * count once and then the requested page through RoamingMessageCom. Start, success and failure
 * notices are posted to a main-looper Handler, and the success runnable updates mCurrentPage and
 * the cache on that thread.
 */
package cn.calnotra.com;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoamingMessageQueryHelper 
{
	protected static final String TAG = "RoamingMessageQueryHelper";
	public static final int USER_TYPE = 0;
	public static final int GROUP_TYPE = 1;

	private int mSimbaid; // 联系人id
	private int mGid; // 群id
	private int mType; // 0：联系人，1：群
	private int mPageSize;
	/**
	 * -1 means the total is not yet known; searchRoamingMessage requests it only while the value
	 * is -1.
	 */
	private int mTotalPage = -1; // 总页数, 初始化-1
	/**
	 * 0 until the first page is delivered; it is updated on the main thread when a page is shown.
	 */
	private int mCurrentPage = 0;
	
	final int DEFAULT_PAGESIZE = 20;
	
	private boolean isStop = false;
	/**
	 * True while searchRoamingMessage runs on a pool thread; query and queryId read it on the
	 * caller's thread to refuse overlapping requests.
	 */
	AtomicBoolean searching = new AtomicBoolean(false);
	
	private String mSearchKey = "";

	/**
	 * 是否已初始化
	 */
	private boolean isInit = false;
	
	public boolean isInit()
	{
		return isInit;
	}
	
	//缓存存放结果集，用于翻页
	private HashMap<RoamKey, ArrayList<RoamingMessageBean>> mMessageCache = new HashMap<RoamKey, ArrayList<RoamingMessageBean>>();
	
	private SearchRoamingMessageListener mSearchListener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
	 * them.
	 */
	private Handler mHandler = null;
	
	public RoamingMessageQueryHelper()
	{
		defaultHandler();
	}
	
	public void defaultHandler() 
	{
		if (mHandler == null) 
		{
			mHandler = new Handler(Looper.getMainLooper());
		}
	}
	
	public boolean destroy()
	{
		isStop = false;
		mSearchListener = null;
		return true;
	}
	
	public void setSearchContent(String content)
	{
		mSearchKey = content;
	}
	
	/**
	 * reset must come first because it clears the listener and the page size; the assignments
	 * after it would otherwise be wiped.
	 */
	public void initUser(int simbaid, String key, int pageSize, SearchRoamingMessageListener listener)
	{	
		reset();
		
		mSimbaid = simbaid;
		mSearchKey = key;
		mType = USER_TYPE;
		mPageSize = pageSize;
		mSearchListener = listener;
		isInit = true;
		
		//清空缓存
		mMessageCache.clear();
	}
	
	public void initGroupid(int gid, String key, int pageSize, SearchRoamingMessageListener listener)
	{
		reset();
		
		mGid = gid;
		mSearchKey = key;
		mType = GROUP_TYPE;
		mPageSize = pageSize;
		mSearchListener = listener;
		isInit = true;
		
		//清空缓存
		mMessageCache.clear();
	}
	
	/**
	 * Does not clear the cache, the search key or the ids; the init methods clear the cache
	 * themselves afterwards.
	 */
	public void reset()
	{
		mTotalPage = -1;
		mCurrentPage = 0;
		mPageSize = DEFAULT_PAGESIZE;
		isStop = false;
		mSearchListener = null;
		isInit = false;
	}
	
	public void setmSearchListener(SearchRoamingMessageListener mSearchListener)
	{
		this.mSearchListener = mSearchListener;
	}

	boolean isStop()
	{
		return isStop;
	}
	
	/**
	 * Returns false only when a search is already running; otherwise it queues the fetch and
	 * returns true before any result exists, and the outcome arrives through the listener.
	 */
	public boolean query(final int page)
	{
		//正在查询中无法发起新的请求
		if(searching.get())
			return false ;
		
		//查询网络数据
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			public void run() {
				searchRoamingMessage(page);
				
			}
		});
		
		return true;
	}
	
	public boolean queryId(final int messageId)
	{
		//正在查询中无法发起新的请求
		if( searching.get() )
		{
			return false;
		}
		
		//查询网络数据
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			public void run() {
				searchRoamingMessageById(messageId);
			}
		});
		
		return true;
	}
	
	public boolean queryLastPager()
	{
		// -1 is replaced inside searchRoamingMessage by the total page count once that count is
		// known.
		return query(-1);
	}
	
	public boolean isSearch()
	{
		return searching.get();
	}
	
	public boolean hasFirstPage()
	{
		// For example, current 1 with total 5 gives false, current 3 with total 5 gives true, and
		// an unknown total (-1) always gives false.
		if( (mCurrentPage <= 1) && (mTotalPage > 0) || (mTotalPage == -1))
		{
			return false;
		}
		return true;
	}
	
	public boolean hasLastPage()
	{
		// For example, current 5 with total 5 gives false, while before any page is shown (current
		// 0) it gives true.
		if( mCurrentPage == mTotalPage && mCurrentPage != 0 )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * A cached page 1 is redelivered through the handler after a 10 ms delay, and mCurrentPage
	 * moves only if a listener is attached; the method also returns true when no move is possible.
	 */
	public boolean toFirstPage()
	{
		if(hasFirstPage()){
			if(mMessageCache.containsKey(new RoamKey(1, mSearchKey)) ){
				if(mSearchListener != null)
				{
					mCurrentPage = 1;
					if (mHandler != null) 
					{
						Runnable r = new Runnable() {
							public void run() {
								if(mSearchListener != null)
								{
									mSearchListener.searchSuccee(mMessageCache.get(new RoamKey(mCurrentPage, mSearchKey)));
								}						
							}
						};
						runTask(r, mHandler, 10);
					}
				}
				return true;
			}
			else{
				return query(1);
			}
		}
		return true;
	}
	
	public void startSearch()
	{
		toLastPage();
	}

	/**
	 * While the total is still -1, the lookup uses page -1 and the resulting query(-1) lets the
	 * worker resolve it to the last page.
	 */
	public boolean toLastPage()
	{		
		if(hasLastPage())
		{
			//从缓存中读取消息
			if (!mMessageCache.containsKey(new RoamKey(mTotalPage, mSearchKey))) {
				return query(mTotalPage);
			} else {
				if (mSearchListener != null) {
					mCurrentPage = mTotalPage;
					if (mHandler != null) {
						Runnable r = new Runnable() {
							public void run() {
								if (mSearchListener != null) {
									mSearchListener.searchSuccee(mMessageCache.get(new RoamKey(mCurrentPage, mSearchKey)));
								}
							}
						};
						runTask(r, mHandler, 10);
					}
				}
			}
		}
		return true;
	}
	
	public boolean toNextPage()
	{
		// The second condition lets the first call, made before anything is known, go ahead and
		// fetch page 1; for example, current 2 with total 4 looks up page 3.
		if(hasNextPage() || ((mCurrentPage == 0) && (mTotalPage == -1)))
		{

			//先从缓存中查看要显示的消息
			if (!mMessageCache.containsKey(new RoamKey(mCurrentPage + 1, mSearchKey))) {
				return query(mCurrentPage + 1);
			} else {
				if (mSearchListener != null) {
					mCurrentPage++;
					if (mHandler != null) {
						Runnable r = new Runnable() {
							public void run() {
								if (mSearchListener != null) {
									mSearchListener.searchSuccee(mMessageCache.get(new RoamKey(mCurrentPage, mSearchKey)));
								}
							}
						};
						runTask(r, mHandler, 10);
					}
				}
			}
		}
		return true;
	}
	
	public boolean toPrePage()
	{
		if(hasPrePage())
		{
			//从缓存中读取消息
			if (!mMessageCache.containsKey(new RoamKey(mCurrentPage - 1, mSearchKey))) {
				return query(mCurrentPage - 1);
			} else {
				if (mSearchListener != null)
				{
					mCurrentPage--;
					if (mHandler != null) {
						Runnable r = new Runnable() {
							public void run() {
								if (mSearchListener != null) {
									mSearchListener.searchSuccee(mMessageCache.get(new RoamKey(mCurrentPage, mSearchKey)));
								}
							}
						};
						runTask(r, mHandler, 10);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Runs on a pool thread and must not touch the listener directly; every outcome goes through
	 * the fire methods. When the reply is null, code and describe still hold 0 and "" at the
	 * failure report.
	 */
	private void searchRoamingMessage(int page)
	{
		int code = 0 ;
		String describe = "";
		
		try{
			searching.set(true);
			
			//触发开始搜索事件
			fireStartSearchEvent();
			
			ArrayList<RoamingMessageBean> mResultList = new ArrayList<RoamingMessageBean>();
	
			JSONObject json = null;
			
			//判断是否需要查询totalpage,如果之前没有查询过,则需要查询
			if( mTotalPage == -1 )
			{
				if( mType == USER_TYPE )
				{
					json = RoamingMessageCom.getBuddyMessageTotalPage(mSimbaid, mPageSize, mSearchKey, RoamingMessageCom.SEARCH_SPACE_ALL);
				}
				else
				{
					json = RoamingMessageCom.getClanMessageTotalPage(mGid, mPageSize, mSearchKey, RoamingMessageCom.SEARCH_SPACE_ALL);
				}
				
				if( json == null )
				{
					fireFailEvent(code, describe);
					return;
				}
				
				code = JsonObjecthelper.getInt(json, "code");
				describe = JsonObjecthelper.getString(json, "describe");
				
				// Only 0 and 200 are accepted as success codes; any other code is reported with
				// the server's describe text.
				if( code != 0 && code != 200 )
				{
					fireFailEvent(code, describe);
					return;
				}
				
				mTotalPage = JsonObjecthelper.getInt(json, "totalPage");
			}
			
			if( page == -1 )
			{
				page = mTotalPage;
			}
			
			// With a total of zero or less, no list request is made and an empty list is reported
			// as a success for the requested page.
			if( mTotalPage > 0 )
			{
				if(mType == USER_TYPE){
					json = RoamingMessageCom.getBuddyMessages(mSimbaid, mPageSize, page, mSearchKey, RoamingMessageCom.SEARCH_SPACE_ALL);
				}else{
					json = RoamingMessageCom.getClanMessages(mGid, mPageSize, page, mSearchKey, RoamingMessageCom.SEARCH_SPACE_ALL);
				}
				
				if( null == json )
				{
					fireFailEvent(code, describe);
					return;
				}
				
				//得到的消息结果集
				JSONArray jsonArray = JsonObjecthelper.getJSONArray(json, "imMessages");
				
				if (jsonArray != null) 
				{
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) 
					{
						JSONObject chatJson = JsonObjecthelper.getJSONObject(jsonArray, i);
						if (chatJson != null) 
						{
							RoamingMessageBean msg = new RoamingMessageBean(chatJson);
							// Each bean is stamped with its page before parseContent, which may
							// expand one server message into several beans.
							msg.currentPage = page ;
							
							ArrayList<RoamingMessageBean> listTemp = msg.parseContent();
							if (listTemp != null) 
							{
								// With no key every parsed bean is kept; with a key only
								// filterContent's matches are kept.
								if (TextUtil.isEmpty(mSearchKey)) 
								{
									mResultList.addAll(listTemp);
								}
								else
								{
									mResultList.addAll(filterContent(listTemp));
								}
							}
						}
					}
				}
				
				fireSucceeEvent(mResultList, page);
			}
			else
			{
				fireSucceeEvent(mResultList, page);
			}
		}catch(HttpException e){
			e.printStackTrace();
			fireFailEvent(code, describe);
		}finally
		{
			// Runs on every exit from the try, including the early returns, so a later query is
			// not refused.
			searching.set(false);
		}
	}
	
	
	
	/**
	 * Unlike searchRoamingMessage, this does not check the reply's code or the total page count;
	 * the page comes from "activePage" in the reply.
	 */
	private void searchRoamingMessageById(int messageId )
	{
		int code = 0 ;
		String describe = "";
		
		try{
			
			ArrayList<RoamingMessageBean> mResultList = new ArrayList<RoamingMessageBean>();
	
			JSONObject json = null;

			if(mType == USER_TYPE){
				json = RoamingMessageCom.getBuddyMessagesById(mSimbaid, mPageSize, messageId);
			}else{
				json = RoamingMessageCom.getClanMessagesById(mGid, mPageSize, messageId);
			}
			
			if( null == json )
			{
				fireFailEvent(code, describe);
				return;
			}
			
			//得到ID查询消息的实际页码
			int page = JsonObjecthelper.getInt(json, "activePage");
			//得到的消息结果集
			JSONArray jsonArray = JsonObjecthelper.getJSONArray(json, "imMessages");
			
			if (jsonArray != null) 
			{
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) 
				{
					JSONObject chatJson = JsonObjecthelper.getJSONObject(jsonArray, i);
					if (chatJson != null) 
					{
						RoamingMessageBean msg = new RoamingMessageBean(chatJson);
						msg.currentPage = page ;
						
						ArrayList<RoamingMessageBean> listTemp = msg.parseContent();
						if (listTemp != null) 
						{
							if (TextUtil.isEmpty(mSearchKey)) 
							{
								mResultList.addAll(listTemp);
							}
							else
							{
								mResultList.addAll(filterContent(listTemp));
							}
						}
					}
				}
			}
			
			fireSucceeEvent(mResultList, page);
			
		}catch(HttpException e){
			e.printStackTrace();
			fireFailEvent(code, describe);
		}finally
		{
			searching.set(false);
		}
	}
	
	
	
	/**
	 * Keeps beans whose content contains the key as an exact, case-sensitive substring and whose
	 * msgType is 0.
	 */
	private ArrayList<RoamingMessageBean> filterContent(ArrayList<RoamingMessageBean> listTemp)
	{
		ArrayList<RoamingMessageBean> list = new ArrayList<RoamingMessageBean>();
		for (RoamingMessageBean bean : listTemp)
		{
			// 只保留包含关键字的普通聊天消息
			if( bean.mContent.contains(mSearchKey) &&  bean.msgType == 0)
			{
				list.add(bean);
			}
		}
		return list;
	}
	
	/**
	 * calculatePreTime runs on the calling pool thread before the post, while the cache write and
	 * the page update run on the main thread and happen only when a listener is set, so without
	 * one nothing is cached.
	 */
	private boolean fireSucceeEvent(final ArrayList<RoamingMessageBean> list, final int page)
	{
		calculatePreTime(list);
		
		if( mHandler != null )
		{
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					
					if( mSearchListener != null )
					{
						mCurrentPage = page ;
						mMessageCache.put(new RoamKey(page, mSearchKey), list);
						
						mSearchListener.searchSuccee(list);
					}
				}
			};
			runTask(r, mHandler);
		}
		
		return true;
	}
	
	private boolean fireStartSearchEvent()
	{
		if( mHandler != null )
		{
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					if( mSearchListener != null )
					{
						mSearchListener.startSearch();
					}
				}
			};
			runTask(r, mHandler);
		}
						
		return true;
	}
	
	private boolean fireFailEvent(final int code, final String describe)
	{
		if( mHandler != null )
		{
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					if( mSearchListener != null )
					{
						mSearchListener.searchFailure(code, describe);
					}
				}
			};
			runTask(r, mHandler);
		}
						
		return true;
	}
	
	/**
	 * Groups messages by time. The first message becomes an anchor whose mPreTime equals its own
	 * time. Each later message less than 120000 ms after the anchor gets the anchor's time, and
	 * any other message gets 0 and becomes the new anchor. For example, with an anchor at
	 * 10:00:00, a message at 10:01:30 (90000 ms later) joins it, while one at 10:02:30 (150000 ms
	 * later) starts a new group.
	 */
	private void calculatePreTime(ArrayList<RoamingMessageBean> mList)
	{
		//日期格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		if( mList == null || mList.size() == 0 )
			return;
		try{
			RoamingMessageBean preMsg = null ;
			for( RoamingMessageBean chatmsg : mList )
			{
				// A failed parse jumps to the empty catch and ends the loop, leaving the remaining
				// beans' times unset.
				Date date = sdf.parse(chatmsg.mSendTime);
				chatmsg.mTime = date.getTime();
				
				if( preMsg == null )
				{
					preMsg = chatmsg;
					preMsg.mPreTime = chatmsg.mTime;
					continue;
				}
				
				// 两分钟内的消息归为同一时间段
				if( chatmsg.mTime - preMsg.mTime < 120000L)
				{
					chatmsg.mPreTime = preMsg.mTime;
				}
				else
				{
					chatmsg.mPreTime = 0;
					preMsg = chatmsg ;
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Drops the task silently when the handler is null.
	 */
	static void runTask(Runnable r, Handler handler) {
		if (handler != null) {
			handler.post(r);
		}
	}
	
	/**
	 * time is the delay in milliseconds passed to postDelayed.
	 */
	static void runTask(Runnable r, Handler handler , int time) {
		if (handler != null) {
			handler.postDelayed(r, time);
		}
	}
	
	/**
	 * All three callbacks are called on the main looper thread through runTask.
	 */
	public interface SearchRoamingMessageListener
	{
		public void searchSuccee(ArrayList<RoamingMessageBean> list);
		public void searchFailure(int code, String describe);
		public void startSearch();
	}
	

	/**
	 * 获取当前页
	 */
	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setmCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	/**
	 * 获取总页数
	 */
	public int getTotalPage() {
		return mTotalPage;
	}

	/**
	 * 是否有下一页
	 */
	public boolean hasNextPage() {
		return (mCurrentPage < mTotalPage);
	}
	
	/**
	 * 是否有前一页
	 */
	public boolean hasPrePage() {
		return (mCurrentPage > 1);
	}
	
	/**
	 * 当前是否为第一页
	 */
	public boolean isFirstPage(int page) {
		return page == 1;
	}
	
	/**
	 * 当前是否最后一页
	 */
	public boolean isLastPage(int page) {
		return (page == mTotalPage);
	}
	
	/**
	 * hashCode is the page number alone, while equals compares only the search text, so a HashMap
	 * lookup first narrows by page and then matches on text.
	 */
	class RoamKey {
		private int page;
		private String searchContent;

		public RoamKey(int page, String searchContent) {
			this.page = page;
			this.searchContent = searchContent;
		}

		@Override
		public int hashCode() {
			return page;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof RoamKey) {
				RoamKey preRoamKey = (RoamKey) o;
				// Null or empty text on either key is rewritten in place to "" before the
				// comparison.
				searchContent = TextUtil.isEmpty(searchContent) ? "" : searchContent;
				preRoamKey.searchContent = TextUtil.isEmpty(preRoamKey.searchContent) ? "" : preRoamKey.searchContent;
				return searchContent.equals(preRoamKey.searchContent);
			} else {
				return super.equals(o);
			}
		}

	}
}
