/*
 * Caches the last message of each chat contact and loads missing ones on a background worker.
 * getLastMsg returns a cached message at once; otherwise it records the listener, queues the
 * contact and starts a GetDataTask on the application thread pool. The task drains the queue and
 * reads each message from a DAO chosen by contact type. It stores the result through put and posts
 * the contact to a main-looper Handler, which calls the registered listener. A list scroll
 * listener pauses the worker while the list scrolls and resumes it when idle. synGetLastMsg does
 * the same lookup on the caller's thread. mCache is guarded by synchronizing on the map itself.
 */
package cn.calnotra.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.db.DaoFactory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 最后一条消息缓存
 */
public class LastMsgCacheManager
{

	/**
	 * Capacity of the pending-contact queue; a contact is not queued while 100 contacts are
	 * waiting.
	 */
	private static final int MAXSIZE = 100;
	private static final String TAG=LastMsgCacheManager.class.getSimpleName();
	/**
	 * Created at class load; getInstance hands out this instance.
	 */
	private static LastMsgCacheManager instance = new LastMsgCacheManager();
	/**
	 * Set by the worker at the start of each loop pass and cleared in its finally block;
	 * getLastMsg reads it to decide whether to submit a new task. volatile so the main thread sees
	 * the worker's writes.
	 */
	public static volatile boolean mRunning=false;
	/**
	 * Fixed capacity MAXSIZE, non-fair. offer returns false when the queue is full, so that
	 * contact is not queued, while its listener stays in mCallbackMap.
	 */
	private BlockingQueue<ChatContactBean> mChatContactList=new ArrayBlockingQueue<ChatContactBean>(MAXSIZE, false);
	/**
	 * One listener per contact key; a later getLastMsg for an equal contact replaces the earlier
	 * listener.
	 */
	private HashMap<ChatContactBean,LoadLastMsgListenerInterface> mCallbackMap=new HashMap<ChatContactBean, LastMsgCacheManager.LoadLastMsgListenerInterface>();
	public HashMap<ChatContactBean,MessageBean> mCache= new HashMap<ChatContactBean, MessageBean>();
	private OnScrollListener pauseOnScrollListener = null;
	/**
	 * The worker reads paused before polling, and waits on pauseLock while it is set.
	 */
	private final AtomicBoolean paused = new AtomicBoolean(false);
	private Object pauseLock=new Object();

	// 获取最后一条消息的监听器接口
	public interface LoadLastMsgListenerInterface
	{
		public void refresh(ChatContactBean bean, MessageBean msg);
	}

	public static LastMsgCacheManager getInstance()
	{
		if (instance == null)
		{
			instance = new LastMsgCacheManager();
		}

		return instance;
	}

	public OnScrollListener getPauseOnScrollListener()
	{
		if (pauseOnScrollListener == null)
		{
			pauseOnScrollListener = new OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// Touch scrolling and fling both pause loading and idle resumes it; other
					// states leave the flag unchanged.
					switch (scrollState)
					{
						case OnScrollListener.SCROLL_STATE_IDLE:
							resume();
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							pause();
							break;
						case OnScrollListener.SCROLL_STATE_FLING:
							pause();
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount)
				{
				}
			};
		}
		return pauseOnScrollListener;
	}

	public void pause()
	{
		// Only sets the flag; the worker checks it at the top of its next pass, so a query already
		// running completes.
		paused.set(true);
	}

	public void resume()
	{
		// The flag is cleared before notifying under pauseLock, and the worker tests it inside the
		// same lock before waiting. The worker either sees false and does not wait, or is already
		// waiting and gets woken.
		paused.set(false);
		synchronized (pauseLock)
		{
			pauseLock.notifyAll();
		}
	}

	/**
	 * 获取最后一条消息
	 * <p>
	 * 1：先从cache中获取，如果存在则返回 2：不存在则异步查询
	 * </p>
	 * 
	 * @param bean
	 */
	public MessageBean getLastMsg(ChatContactBean bean,LoadLastMsgListenerInterface listener)
	{
		// A null return means the bean was null or an asynchronous load was started; in the latter
		// case the listener is called later on the main thread.
		MessageBean msg = null;
		// 查询
		if (bean != null)
		{
			MessageBean cached;
			synchronized (mCache)
			{
				cached = mCache.get(bean);
			}
			if (cached != null)
			{
				msg = cached;
			}else{
			    // 保存回调监听器
				mCallbackMap.put(bean, listener);
                // Not queued again while already waiting, nor while the queue holds MAXSIZE contacts.
                if (!mChatContactList.contains(bean)) {
                    mChatContactList.offer(bean);
                }
                // Submitting only when no worker is marked running keeps one task draining the
                // shared queue instead of several.
                if(!mRunning){
					SimbaApplication.simbaThreadpool.execute(new GetDataTask());
				}
			}
		}

		return msg;
	}

    /**
     * 获取系统消息
     * @param bean
     * @return
     */
	private MessageBean getSystemMsg(ChatContactBean bean) {
        // Reads the last row by starting at count-1 with limit 1; e.g. count 10 calls search(9,
        // 1). With count 0 the start is -1, nothing is read and null is returned.
        MessageBean msg =null;
        int count = DaoFactory.getInstance().getSysMsgDao().searchCount();
        int start = count-1;
        if(start>=0){
            List<SysMsgBean> sysMsgList = DaoFactory.getInstance().getSysMsgDao().search(start, 1);
            if(sysMsgList!=null&&sysMsgList.size()>0){
                msg=sysMsgList.get(0);
                put(bean, msg);
            }
        }

        return msg;
    }

    /**
     * Wraps the NoticeBean in a NoticeMsgBean so it can be cached as a MessageBean.
     */
    private MessageBean getNoticeMsg(ChatContactBean bean) {
        MessageBean msg =null;
        NoticeBean noticeBean = DaoFactory.getInstance().getNoticeDao().searchLastMsg();
        if(noticeBean!=null){
            NoticeMsgBean noticeMsg = new NoticeMsgBean(noticeBean);
            put(bean, noticeMsg);
            msg=noticeMsg;
        }

        return msg;
    }

    /**
     * 获取推送消息
     * @param bean
     * @return
     */
	public MessageBean getPushMsg(ChatContactBean bean) {
        // Unlike the other two helpers this does not cache the result. bean must not be null,
        // since contactName is read directly.
        PushMessageBean msg = DaoFactory.getInstance().getPushMessageDao().searchLastMsg(bean.contactName);
        return msg;
    }

	class GetDataTask extends Thread
	{
		/**
		 * Set only when the queue is found empty at the end of a pass, which ends the loop.
		 */
		private volatile boolean mTaskTerminated = false;

		@Override
		public void run()
		{
			while (!mTaskTerminated)
			{
				// RuntimeExceptions from a query are swallowed so one failing contact does not
				// stop the worker.
				try
				{
					mRunning=true;
					
					if (paused.get())
					{
						synchronized (pauseLock)
						{
							// Checked again under the lock because resume may have cleared the
							// flag since the first check. An interrupt while waiting is ignored
							// and the loop goes on to poll.
							if (paused.get())
							{
								try
								{
									pauseLock.wait();
								}
								catch (InterruptedException e)
								{
								}
							}
						}
					}
					
					// poll does not block. On an empty queue it returns null, the pass is skipped,
					// and the finally block then ends the task.
					ChatContactBean contact = mChatContactList.poll();
					
					if (contact == null)
						continue;
					
					MessageBean msg = null;
					// The cache is checked again because synGetLastMsg or put may have filled it
					// after the contact was queued.
					synchronized (mCache)
					{
						if (mCache.containsKey(contact))
						{
							msg = mCache.get(contact);
						}
					}

					if (msg == null)
					{
					    // Type 5 reads the system-message DAO, 6 the notice DAO, and 9 the push
					    // DAO by contactName. Every other type reads the chat-record DAO.
					    if(contact.type == 5){
					        msg = DaoFactory.getInstance().getSysMsgDao().searchLastMsg();
                        } else if(contact.type == 6){
                            NoticeBean noticeBean = DaoFactory.getInstance().getNoticeDao().searchLastMsg();
                            if(noticeBean!=null){
                                msg = new NoticeMsgBean(noticeBean);
                            }
                        } else if(contact.type == 9){
                            msg = DaoFactory.getInstance().getPushMessageDao().searchLastMsg(contact.contactName);
                        } else {
                            // The record count for the session sets the offset of the last record;
                            // e.g. count 20 passes 19 and 20, and the first element returned is
                            // used.
                            int count = DaoFactory.getInstance().getChatRecordDao()
                                    .searchCountByLast(contact.getSessionId(), contact.ccuserid, contact.type);
                            List<SimbaChatMessage> list = DaoFactory.getInstance().getChatRecordDao()
                                    .searchLastMsg(contact.getSessionId(), contact.ccuserid, contact.type, count - 1,
                                            count);
                            if (list != null && list.size() > 0)
                            {
                                msg = list.get(0);
                            }
                        }
					}
					
					// put ignores a null message, so a contact with no messages is not cached and
					// will be queued again on the next getLastMsg.
					put(contact, msg);
					
					Message m = handler.obtainMessage(0);
					m.obj= contact;
					// The message travels on the contact object itself; handleMessage reads it
					// from there, so the listener receives null when nothing was found.
					contact.lastmsg = msg;
					
					handler.sendMessage(m);
					
				}
				catch (RuntimeException e) 
				{
				}
				finally
				{
					// Runs after every pass, including skipped ones, so the task ends once the
					// queue is empty and mRunning drops to false each time.
					if (mChatContactList.size() <= 0)
						mTaskTerminated = true;
					mRunning=false;
				}
			}
		}
	}
	
	/**
	 * Bound to the main looper, so refresh runs on the UI thread. The listener stays in
	 * mCallbackMap after the call, and exceptions or errors from it are printed instead of
	 * propagated.
	 */
	Handler handler=new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg) {
		    try{
    			if (msg.obj != null)
    			{
    				ChatContactBean contact = (ChatContactBean) msg.obj;
    				// Only contacts that went through getLastMsg have a listener; synGetLastMsg
    				// registers none.
    				if(mCallbackMap.containsKey(contact)){
    				    mCallbackMap.get(contact).refresh(contact, contact.lastmsg);
    				}
    			}
		    }catch(Exception e){
		        e.printStackTrace();
		    }catch(Error error){
		        error.printStackTrace();
		    }
		}
	};
	

	/**
	 * 同步方法获取最后一条消息
	 * <p>
	 * 1：先从缓存中获取，然后查询数据库 2：这里直接放入缓存
	 * </p>
	 * 
	 * @param bean
	 */
	public MessageBean synGetLastMsg(ChatContactBean bean)
	{
		// Runs the DAO query on the caller's thread; for chat contacts it uses searchLastSingleMsg
		// instead of the count-and-offset query the worker uses.
		MessageBean msg = null;
		// 查询
		if (bean != null)
		{
			// cache
			synchronized (mCache)
			{
				if (mCache.containsKey(bean))
				{
					msg = mCache.get(bean);
				}
			}
			// 查询数据库
			if (msg == null)
			{
			    if(bean.type==5){
			        msg = DaoFactory.getInstance().getSysMsgDao().searchLastMsg();
                } else if(bean.type==6){
                    NoticeBean noticeBean = DaoFactory.getInstance().getNoticeDao().searchLastMsg();
                    if(noticeBean!=null){
                        msg = new NoticeMsgBean(noticeBean);
                    }
                } else if(bean.type==9){
                    msg = DaoFactory.getInstance().getPushMessageDao().searchLastMsg(bean.contactName);
                } else {
                    msg = DaoFactory.getInstance()
                            .getChatRecordDao()
                            .searchLastSingleMsg(bean.getSessionId(),bean.ccuserid,bean.type);
                }
			}

			put(bean, msg);
		}

		return msg;
	}

	/**
	 * 放入缓存
	 */
	public void put(ChatContactBean bean, MessageBean msg)
	{
		if (msg != null && bean!=null)
		{
		    // Messages of type GUID_SYSMSG_TYPE are never cached, so such contacts are read from
		    // the DAO on every lookup.
		    if(msg instanceof SimbaChatMessage && ((SimbaChatMessage)msg).mMsgType==SimbaChatMessage.GUID_SYSMSG_TYPE){
		        //该类型消息不缓存
		        return;
		    }
            // Stored only when the message's own contact has the same session id as the key. A
            // message with no contact is not cached, and this keeps a message from being filed
            // under another session.
            if (msg.getContact() != null
                    && msg.getContact().getSessionId() == bean.getSessionId())
            {
                synchronized (mCache)
                {
                    mCache.put(bean, msg);
                }
            }
        }
	}

	/**
	 * 清空缓存
	 */
	public static void clear()
	{
	    // Static, so it can be called without creating the instance. It empties the cache, the
	    // pending queue and the listeners; a running worker then finds the queue empty and stops.
	    if(instance!=null){
	        synchronized (instance.mCache)
	        {
	            instance.mCache.clear();
	        }
	        instance.mChatContactList.clear();
	        instance.mCallbackMap.clear();
	    }
	}

	/**
	 * 从集合中将在聊天界面的session清除
	 * @param chatContact
	 */
    public void clear(ChatContactBean chatContact) {
        // Removes only the cached message; any listener or queued entry for the contact stays.
        synchronized (mCache)
        {
            if (mCache.containsKey(chatContact))
            {
                mCache.remove(chatContact);
            }
        }
    }

}
