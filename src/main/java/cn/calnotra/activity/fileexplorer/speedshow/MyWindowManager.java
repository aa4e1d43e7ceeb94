/*
 * Shows upload progress in a floating overlay window that is either a small window or a big
 * window, never both at once. Its state is static and shared: the two view references, an
 * isSwitching flag, cached layout params, the small window's last position and the time of the
 * last failed add. Creating either window does nothing while one already exists. openBigWindow and
 * closeBigWindow remove one window, mark the switch, and create the other after CHANGE_DELAY on
 * the main-looper handler. The remove methods cancel every pending callback on that handler. A
 * failed addView blocks new small-window attempts for RETRY_SPAN.
 */
package cn.calnotra.activity.fileexplorer.speedshow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.calnotra.activity.fileexplorer.FileManager;
import cn.calnotra.util.SimbaLog;

/**
 * 文件上传的悬浮窗：小悬浮窗（FloatWindowSmallView，总进度）和大悬浮窗（BigWindowView，每个文件的进度）。
 * 同一时刻最多显示其中一个；点小窗换成大窗，点大窗外面换回小窗，切换延迟 CHANGE_DELAY。
 * 所有方法都在主线程调用，isWindowShowing 例外（FloatWindowService 的定时器线程也会调用）。
 */
public class MyWindowManager implements Constants {

    /**
     * Log tag for addView failures.
     */
    private static final String TAG = "MyWindowManager";

    /**
     * 小悬浮窗View的实例
     */
    private static volatile FloatWindowSmallView smallWindow;

    /**
     * 大悬浮窗View的实例
     */
    private static volatile BigWindowView bigWindow;

    /**
     * 两个窗口切换中（一个已移除、另一个还没创建），此时也算悬浮窗在显示，免得定时器再建一个小窗
     */
    private static volatile boolean isSwitching = false;

    /**
     * Built once by newParams and reused, so x and y are rewritten from smallX/smallY on every
     * create.
     */
    private static WindowManager.LayoutParams smallWindowParams;

    /**
     * Built once and reused; only width and height are recomputed on each create, from the new
     * view's size.
     */
    private static WindowManager.LayoutParams bigWindowParams;

    /**
     * 小悬浮窗拖动后的位置，关闭再打开时沿用；都为 -1 时放在屏幕右边中间
     */
    private static int smallX = -1;
    private static int smallY = -1;

    /**
     * 上次 addView 失败（没有悬浮窗权限）的时间，之后 RETRY_SPAN 内不再尝试创建小悬浮窗
     */
    private static long lastAddFailTime = 0;

    /**
     * Milliseconds after a failed addView during which createSmallWindow returns at once, so a
     * caller that keeps asking does not retry addView on every call.
     */
    private static final long RETRY_SPAN = 5000L;

    /**
     * Bound to the main looper, so switch runnables run on the UI thread whichever thread posted
     * them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 创建一个小悬浮窗。已有悬浮窗在显示时不做任何事。
     */
    public static void createSmallWindow(Context context) {
        // Either window existing is enough to refuse, which keeps at most one overlay on screen.
        if (smallWindow != null || bigWindow != null) {
            return;
        }
        // Cleared here because this call ends any pending switch; it must come before the retry
        // check so a refused attempt does not leave isWindowShowing stuck at true.
        isSwitching = false;
        if (lastAddFailTime > 0 && System.currentTimeMillis() - lastAddFailTime < RETRY_SPAN) {
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        FloatWindowSmallView view = new FloatWindowSmallView(context);
        if (smallWindowParams == null) {
            smallWindowParams = newParams();
            smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // Default spot is the right edge, halfway down: for a 1080x1920 screen and a 200 px wide
        // view, x = 880 and y = 960. Math.max keeps x at 0 when the view is wider than the screen.
        if (smallX < 0 && smallY < 0) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            smallX = Math.max(0, screenWidth - view.viewWidth);
            smallY = screenHeight / 2;
        }
        smallWindowParams.x = smallX;
        smallWindowParams.y = smallY;
        view.setParams(smallWindowParams);
        view.updateData(FileManager.getInstance().getUpdatingFiles());
        // The view is only kept when addView succeeded; on failure both references stay null.
        if (addWindow(windowManager, view, smallWindowParams)) {
            smallWindow = view;
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除，并取消还没执行的窗口切换
     */
    public static void removeSmallWindow(Context context) {
        // Drops every queued message on this handler, including a switch runnable posted by
        // openBigWindow or closeBigWindow.
        handler.removeCallbacksAndMessages(null);
        isSwitching = false;
        if (smallWindow != null) {
            removeWindow(getWindowManager(context), smallWindow);
            smallWindow = null;
        }
    }

    /**
     * 创建一个大悬浮窗，显示在屏幕中间。已有悬浮窗在显示时不做任何事。
     */
    public static void createBigWindow(Context context) {
        if (smallWindow != null || bigWindow != null) {
            return;
        }
        isSwitching = false;
        WindowManager windowManager = getWindowManager(context);
        final BigWindowView view = new BigWindowView(context);
        // Gravity CENTER with x = y = 0 puts the big window in the middle of the screen.
        if (bigWindowParams == null) {
            bigWindowParams = newParams();
            // 点到大窗外面时收到 ACTION_OUTSIDE，外面的点击仍交给下面的窗口
            bigWindowParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            bigWindowParams.gravity = Gravity.CENTER;
            bigWindowParams.x = 0;
            bigWindowParams.y = 0;
        }
        // 布局里写的是固定 dp 大小（BigWindowView 记下的像素值），不是具体数值时按内容大小
        bigWindowParams.width = view.viewWidth > 0 ? view.viewWidth : WindowManager.LayoutParams.WRAP_CONTENT;
        bigWindowParams.height = view.viewHeight > 0 ? view.viewHeight : WindowManager.LayoutParams.WRAP_CONTENT;
        // The listener outlives this call, so it holds the application context instead of the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE only arrives because of FLAG_WATCH_OUTSIDE_TOUCH set above;
                // returning true consumes it after switching back to the small window.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    closeBigWindow(appContext);
                    return true;
                }
                return false;
            }
        });
        if (addWindow(windowManager, view, bigWindowParams)) {
            bigWindow = view;
        }
    }

    /**
     * 将大悬浮窗从屏幕上移除，并取消还没执行的窗口切换
     */
    public static void removeBigWindow(Context context) {
        handler.removeCallbacksAndMessages(null);
        isSwitching = false;
        if (bigWindow != null) {
            removeWindow(getWindowManager(context), bigWindow);
            bigWindow = null;
        }
    }

    /**
     * 小窗换成大窗（点击小悬浮窗）
     */
    public static void openBigWindow(final Context context) {
        // removeSmallWindow resets isSwitching to false, so the flag is set only after the
        // removal; reversing these two steps would leave no window reported during the delay.
        removeSmallWindow(context);
        isSwitching = true;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                createBigWindow(context);
            }
        }, CHANGE_DELAY);
    }

    /**
     * 大窗换回小窗（点大悬浮窗外面）
     */
    public static void closeBigWindow(final Context context) {
        // Same order as openBigWindow: remove first, which cancels pending runnables and clears
        // the flag, then mark the switch and schedule the small window.
        removeBigWindow(context);
        isSwitching = true;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                createSmallWindow(context);
            }
        }, CHANGE_DELAY);
    }

    /**
     * 刷新悬浮窗里的上传进度
     */
    public static void updateViewData(Context context) {
        // The small window gets a fresh file list; the big window only has its adapter redrawn.
        if (smallWindow != null) {
            smallWindow.updateData(FileManager.getInstance().getUpdatingFiles());
        }
        if (bigWindow != null && bigWindow.adapter != null) {
            bigWindow.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)显示在屏幕上，切换中也算
     */
    public static boolean isWindowShowing() {
        // Counting isSwitching as showing means a caller that creates the small window whenever
        // nothing is showing does not add a second one during CHANGE_DELAY.
        return smallWindow != null || bigWindow != null || isSwitching;
    }

    /**
     * Stores a dragged position for the next createSmallWindow. Only a pair where both values are
     * negative makes that call fall back to the default right-edge position.
     */
    static void rememberSmallWindowPosition(int x, int y) {
        smallX = x;
        smallY = y;
    }

    /**
     * Both windows start from these params; FLAG_NOT_TOUCH_MODAL passes touches outside the window
     * to the windows behind it, and FLAG_NOT_FOCUSABLE keeps key input away from the overlay.
     */
    private static WindowManager.LayoutParams newParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 8.0 起应用的悬浮窗只能用 TYPE_APPLICATION_OVERLAY，都需要悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return params;
    }

    /**
     * 没有悬浮窗权限时 addView 会抛异常：不显示悬浮窗，上传照常进行
     */
    private static boolean addWindow(WindowManager windowManager, View view, WindowManager.LayoutParams params) {
        try {
            windowManager.addView(view, params);
            // A success clears the failure time, so a later failure restarts the RETRY_SPAN window
            // from scratch.
            lastAddFailTime = 0;
            return true;
        } catch (RuntimeException e) {
            SimbaLog.w(TAG, "addView fail: " + e);
            lastAddFailTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * Removal of a view that is no longer attached throws IllegalArgumentException, which is
     * ignored so callers can always null their reference afterward.
     */
    private static void removeWindow(WindowManager windowManager, View view) {
        try {
            windowManager.removeView(view);
        } catch (IllegalArgumentException e) {
            // 窗口已不在
        }
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
