/*
 * Tracks download progress per url and pushes it to the progress view registered for that url.
 * put(url, percent) stores the percent and posts a message to mHandler. The handler updates
 * whatever view the weak reference still holds, hiding it and dropping the registration once the
 * download is finished. The view overloads of put register a view by url; the ProgressBar overload
 * also applies the stored percent at once. Views are held weakly so this cache does not keep
 * discarded views alive.
 */
package cn.calnotra.cache;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import cn.calnotra.activitys.video.CircularProgressBar;
import cn.calnotra.util.TextUtil;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 文件下载进度条缓存
 */
public class ProgressBarCache {
    private static ProgressBarCache instance = new ProgressBarCache();
    /**
     * One view per url; registering another view for the same url replaces the earlier one.
     */
    private HashMap<String, Reference<View>> pbCache = new HashMap<String, Reference<View>>();
    private HashMap<String, Integer> perencetCache = new HashMap<>();

    private ProgressBarCache() {
    }

    public static ProgressBarCache getInstance() {
        if (instance == null) {
            instance = new ProgressBarCache();
        }
        return instance;
    }

    public int getPerencet(String url) {
        // 0 for an empty url or one with no recorded progress.
        return (!TextUtil.isEmpty(url) && perencetCache.containsKey(url))?perencetCache.get(url):0;
    }

    public void put(CircularProgressBar pb, String url) {
        if (pb != null) {
            // Unlike the ProgressBar overload, this does not apply the stored percent; the view
            // changes only on the next put(url, percent).
            pbCache.put(url, new WeakReference<View>(pb));
        }
    }

    public void put(ProgressBar pb, String url) {
        if (pb != null) {
            pbCache.put(url, new WeakReference<View>(pb));
            if(perencetCache.containsKey(url)){
                int perencet = perencetCache.get(url);
                // Only exactly 100 counts as finished here; e.g. a stored 40 shows the bar at 40,
                // while a stored 100 hides it at 0.
                if(perencet!=100){
                    pb.setProgress(perencet);
                    pb.setVisibility(View.VISIBLE);
                } else {//下载结束
                    pb.setProgress(0);
                    pb.setVisibility(View.INVISIBLE);
                }
            } else {//没有下载进度信息
                pb.setProgress(0);
                pb.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void put(NumberProgressBar numberProgressbar, String url) {
        if (numberProgressbar != null) {
            pbCache.put(url, new WeakReference<View>(numberProgressbar));
        }
    }

    public void put(String url, int i) {
        perencetCache.put(url, i);

        // The url travels in obj and the percent in arg1, and both are applied later on the
        // handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.obj = url;
        msg.arg1 = i;
        mHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, which
     * happens when the class loads. That thread must have a Looper, or Android throws when the
     * handler is created.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            int i = msg.arg1;
            if (pbCache.containsKey(url)) {
                Reference<View> reference = pbCache.get(url);
                if (reference != null) {
                    View view = reference.get();
                    // For a ProgressBar, values below 100 show and set the bar; 100 or more hides
                    // it and drops the registration.
                    if (view != null && view instanceof ProgressBar) {
                        ProgressBar pb = (ProgressBar) view;
                        if (i < 100) {
                            pb.setVisibility(View.VISIBLE);
                            pb.setProgress(i);
                        } else {
                            pb.setVisibility(View.INVISIBLE);
                            pbCache.remove(url);
                        }
                    } else if (view != null && view instanceof NumberProgressBar) {
                        NumberProgressBar npb = (NumberProgressBar) view;
                        // A NumberProgressBar is updated only when it carries a tag; an untagged
                        // one is left unchanged and stays registered.
                        if (npb.getTag() != null) {
                            if (i < 100) {
                                npb.setVisibility(View.VISIBLE);
                                npb.setProgress(i);
                            } else {
                                npb.setVisibility(View.INVISIBLE);
                                pbCache.remove(url);
                            }
                        }
                    } else if (view != null && view instanceof CircularProgressBar) {
                        // Reached only for views that are neither a ProgressBar nor a
                        // NumberProgressBar. Every value is applied, including 100, and the
                        // registration is kept.
                        CircularProgressBar pb = (CircularProgressBar) view;
                        pb.setProgress(i);
                    } else if (view != null && i >= 100) { //在缓存中移除
                        view.setVisibility(View.INVISIBLE);
                        pbCache.remove(url);
                    }
                }
            }
        }
    };

    /**
     * Removes only the stored percent; a view registration stays until a value of 100 or more
     * reaches the handler.
     */
    public void remove(String url) {
        if (perencetCache.containsKey(url)) {
            perencetCache.remove(url);
        }
    }
}
