/*
 * Caches the number to show for each user in list rows, so lookups run off the UI thread and rows
 * update when they finish. setUserUnitPhone fills a TextView straight from mCache on a hit; on a
 * miss it queues the user id with a callback through putUserid. putUserid starts a GetDataTask on
 * the shared thread pool when the queue was empty and no task is running. The task takes ids from
 * the queue, looks each user up in UserCacheManager, stores the result and sends it to a
 * main-looper Handler, which calls the id's callback once and removes it. A scroll listener pauses
 * the task while a list scrolls and resumes it when the list is idle.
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
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.util.TextUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 部门电话号码缓存
 *
 */
@SuppressLint("UseSparseArrays")
public class UserUnitPhoneCacheManager {
    //实体实例
    private static UserUnitPhoneCacheManager instance = null;
    private static final String TAG = UserUnitPhoneCacheManager.class.getName();

    // 当前线程状态
    public static  volatile boolean mRunning = false;

    //已刷新用户信息 最大值
    private final int MAXSIZE = 500;
    //号码缓存
    private HashMap<Integer, String> mCache = new HashMap<Integer, String>();
    private HashMap<Integer, String> mDepartNameCache = new HashMap<Integer, String>();
    //待刷新用户列表
    private BlockingQueue<Integer> mUseridList = new ArrayBlockingQueue<Integer>(MAXSIZE, false);

    //刷新号码回调map
    private HashMap<Integer, LoadUserUnitPhoneListener> mCallbackMap = new HashMap<Integer, LoadUserUnitPhoneListener>();


    private AbsListView.OnScrollListener pauseOnScrollListener = null;


    /**
     * The worker checks paused before each poll and waits on pauseLock while it is set, so a
     * lookup already under way still finishes.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private Object pauseLock = new Object();

    /**
     * 滚动时不加载号码,滚动停止的时候去加载
     * @return
     */
    public OnScrollListener getPauseOnScrollListener() {
        // Created on first call and the same listener is returned afterwards.
        if (pauseOnScrollListener == null) {
            pauseOnScrollListener = new OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE:
                            UserUnitPhoneCacheManager.this.resume();
                            break;
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            UserUnitPhoneCacheManager.this.pause();
                            break;
                        case OnScrollListener.SCROLL_STATE_FLING:
                            UserUnitPhoneCacheManager.this.pause();
                            break;
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            };
        }
        return pauseOnScrollListener;
    }

    public void pause() {
        paused.set(true);
    }

    /**
     * The flag is cleared before notifyAll under the lock, so a worker that wakes, or that
     * rechecks inside the lock, sees it unpaused.
     */
    public void resume() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    private UserUnitPhoneCacheManager() {
    }

    public static UserUnitPhoneCacheManager getInstance() {
        if (instance == null) {
            instance = new UserUnitPhoneCacheManager();
        }
        return instance;
    }


    /**
     * Empties caches, pending ids and callbacks; a running worker then finds the queue empty and
     * stops at the end of its current pass.
     */
    public void clear() {
        if (mCache != null) {
            synchronized (mCache) {
                mCache.clear();
            }
        }
        if (mUseridList != null) {
            mUseridList.clear();
        }
        if (mCallbackMap != null) {
            mCallbackMap.clear();
        }
        if (mDepartNameCache != null) {
            mDepartNameCache.clear();
        }
    }


    //刷新缓存
    private synchronized void putUserid(int userid, LoadUserUnitPhoneListener listener) throws InterruptedException {
        // Synchronized on the manager, which is the same monitor the worker's finally block uses;
        // the "queue empty and not running" test here cannot interleave with the worker's decision
        // to stop.
        if (mUseridList.contains(userid) == false) {

            // Example: with 500 ids pending, adding id 501 drops the head id first; that id's
            // callback stays in mCallbackMap.
            if (mUseridList.size() == MAXSIZE) {
                mUseridList.poll();
            }

            //第一次才插入
            if (mUseridList.size() == 0) {
                mUseridList.put(userid);
                mCallbackMap.put(userid, listener);
                //启动线程
                if (mRunning == false) {
                    // If the queue was empty but mRunning is true, the worker is mid-pass; its
                    // finally block will see this id and keep looping instead of stopping.
                    SimbaApplication.simbaThreadpool.execute(new GetDataTask());
                }
            } else {
                // A non-empty queue means a worker is already draining it, so the id is only
                // enqueued.
                mUseridList.put(userid);
                mCallbackMap.put(userid, listener);
            }

        } else {

            //已在队列中，只更新回调
            mCallbackMap.put(userid, listener);
            return;
        }

    }


    /**
     * Must run on the main thread because it touches the TextView. Clearing the tag first makes
     * any older callback still bound to this recycled view return without writing to it; a miss
     * sets the tag again.
     */
    public void setUserUnitPhone(int userid, TextView textView) {


        textView.setTag(null);
        boolean cached;
        String phoneNumber;
        // containsKey and get are read under one lock so they describe the same map state.
        synchronized (mCache) {
            cached = mCache.containsKey(userid);
            phoneNumber = mCache.get(userid);
        }
        if (cached) {
            if (!TextUtil.isEmpty(phoneNumber)) {
                textView.setText(TextUtil.getFliteStr(phoneNumber));
                textView.setVisibility(View.VISIBLE);
            } else {

                // An empty cached value falls back to the user's simbaid; the view is hidden if no
                // matching user exists.
                UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userid);

                if (user != null && user.userid == userid) {
                    textView.setText(user.simbaid + "");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

        } else {
            // The listener constructor blanks the text and tags the view with the id. An
            // InterruptedException from the queue is only printed, so that id is not queued.
            try {
                putUserid(userid, new SimpleLoadUserUnitPhone(textView, userid));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }



    //加载号码同步接口
    public interface LoadUserUnitPhoneListener {
        /**
         * Called on the main thread with the looked-up number, or null when the user was not
         * found.
         */
        public void refresh(String phoneNumber, int userid);
    }


    //默认接口实现
    class SimpleLoadUserUnitPhone implements LoadUserUnitPhoneListener {
        /**
         * Held weakly so pending callbacks don't keep list views alive.
         */
        private Reference<TextView> mTextViewRef;
        private int mUserid;

        //构造函数传入TextView
        public SimpleLoadUserUnitPhone(TextView textView, int userid) {
            mTextViewRef = new WeakReference<TextView>(textView);
            mUserid = userid;
            textView.setText("");
            textView.setTag(userid);
        }

        /**
         * Writes only if the view still exists and its tag still equals this id. Example: a view
         * bound to user 7 is rebound to user 9, so its tag becomes 9 and the later refresh for 7
         * is ignored.
         */
        public void refresh(String phoneNumber, int userid) {
            if (mTextViewRef == null) return;
            TextView mTextView = mTextViewRef.get();
            if (mTextView == null || mTextView.getTag() == null) return;

            Integer id = (Integer) mTextView.getTag();

            if (id == userid) {
                if (!TextUtil.isEmpty(phoneNumber)) {
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setText(phoneNumber);
                } else {
                    UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userid);
                    if (user != null && user.userid == userid) {
                        mTextView.setVisibility(View.VISIBLE);
                        mTextView.setText(user.simbaid + "");
                    } else {
                        mTextView.setVisibility(View.GONE);
                    }

                }
            }
        }

    }


    //线程刷新号码列表
    class GetDataTask implements Runnable {
        /**
         * Poll timeout in milliseconds.
         */
        private static final int TIMEOUT = 3;
        /**
         * Set in finally once the queue is seen empty; ends the loop.
         */
        private volatile boolean mTaskTerminated = false;
        private int userid;
        UserInfoBean user = null;

        @Override
        public void run() {

            while (mTaskTerminated == false) {

                try {
                    mRunning = true;

                    // paused is checked again inside the lock, so a resume between the first check
                    // and wait() is not missed.
                    if (paused.get()) {
                        synchronized (pauseLock) {
                            if (paused.get()) {
                                try {
                                    pauseLock.wait();
                                } catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                }
                            }
                        }
                    }

                    // poll returns null after the timeout on an empty queue; unboxing null into
                    // the int field throws a NullPointerException, which is caught below before
                    // finally decides whether to stop.
                    userid = mUseridList.poll(TIMEOUT, TimeUnit.MILLISECONDS);

                    // An id of 0 is skipped without a lookup.
                    if (userid == 0) continue;

                    user = UserCacheManager.getInstance().getUserInfoByUserId(userid);
                    String phoneNumber = user != null ? user.getMobilePhone() : null;

                    if (user != null) {
                        // A mobile number that is missing or shorter than 2 characters is replaced
                        // by the simbaid as text; users that are not found are not cached and
                        // receive null.
                        if (phoneNumber == null || phoneNumber.length() < 2) {
                            phoneNumber = "" + user.simbaid;
                        }
                        synchronized (mCache) {
                            mCache.put(userid, phoneNumber);
                        }
                    }

                    // The message's what field carries the user id and obj carries the number;
                    // handleMessage reads both on the main thread.
                    Message m = handler.obtainMessage(userid);
                    m.obj = phoneNumber;
                    handler.sendMessage(m);

                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                } finally {
                    // Same monitor as putUserid, so an id queued during this pass is either seen
                    // here, which keeps the loop going, or sees mRunning false and starts a new
                    // task.
                    synchronized (UserUnitPhoneCacheManager.this) {
                        if (mUseridList.size() <= 0) {
                            mTaskTerminated = true;
                        }
                        mRunning = false;
                    }
                }
            }
        }
    }


    /**
     * Runs on the main looper, so callbacks can touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {


        @Override
        public void handleMessage(Message msg) {

            final int userid = msg.what;
            final String phoneNumber = (String) msg.obj;


            // The most recent listener for the id gets the result once; the entry is then removed,
            // so a later request must register again.
            LoadUserUnitPhoneListener callback = mCallbackMap.get(userid);


            if (callback != null) {
                callback.refresh(phoneNumber, userid);
            }

            mCallbackMap.remove(userid);


        }
    };


}
