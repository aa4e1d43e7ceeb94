/*
 * Small floating window that shows the number of uploading files and their average progress. The
 * window is dragged by changing the layout params given through setParams and pushing them to
 * WindowManager. A tap, which is a press with no movement past 8 px, opens the big window instead.
 * setParams must be called after the view is added; until then drags are ignored.
 */
package cn.calnotra.activity.fileexplorer.speedshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.fileexplorer.TFile;

import java.util.List;

/**
 * 小悬浮窗：显示正在上传的文件数和总进度。可拖动，点一下打开大悬浮窗（文件详情）。
 */
public class FloatWindowSmallView extends LinearLayout {

    /**
     * 记录小悬浮窗的宽度
     */
    public int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public int viewHeight;

    private TextView tvPercent;
    private TextView tvCount;

    private WindowManager windowManager;

    /**
     * addView 时用的参数，拖动时改它的 x、y 并刷新窗口位置
     */
    private WindowManager.LayoutParams mParams;

    /**
     * Raw screen coordinates of the latest event, and of the press that started the gesture.
     */
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Where inside the view the press landed, so dragging keeps that point under the finger.
     */
    private float xInView;
    private float yInView;
    /**
     * Reset on every press and latched once the threshold is passed, so a drag never ends as a
     * tap.
     */
    private boolean isDrag = false;

    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.speedshow_float_window_small, this);
        tvPercent = (TextView) findViewById(R.id.speedshow_small_percent);
        tvCount = (TextView) findViewById(R.id.speedshow_small_count);
        View layout = findViewById(R.id.speedshow_small_layout);
        // 布局是自适应大小的，先量一次得到像素宽高，用于计算初始位置
        layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The caller reads these public sizes to place the window at first.
        viewWidth = layout.getMeasuredWidth();
        viewHeight = layout.getMeasuredHeight();
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * 按上传中的文件刷新显示：文件数和平均进度，例如两个文件 20% 和 70% 显示 45%
     */
    public void updateData(List<TFile> updatingFiles) {
        int count = updatingFiles == null ? 0 : updatingFiles.size();
        if (count == 0) {
            // 已选的文件还没开始上传
            tvPercent.setText(getContext().getString(R.string.speedshow_small_preparing));
            tvCount.setText("");
            return;
        }
        int sum = 0;
        for (TFile file : updatingFiles) {
            // Each percent is clamped to 0–100, so 120 counts as 100 and -5 as 0.
            sum += Math.max(0, Math.min(100, file.percent));
        }
        // Integer division: three files at 33, 33 and 34 give 100 / 3 = 33.
        tvPercent.setText(getContext().getString(R.string.speedshow_small_percent, sum / count));
        tvCount.setText(getContext().getString(R.string.speedshow_small_count, count));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 相对屏幕的坐标
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isDrag = false;
            xDownInScreen = xInScreen;
            yDownInScreen = yInScreen;
            // 相对本 View 的坐标
            xInView = event.getX();
            yInView = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // 移动超过 8px 才算拖动，小的抖动仍算点击
            if (isDrag || Math.abs(xInScreen - xDownInScreen) > 8.0f || Math.abs(yInScreen - yDownInScreen) > 8.0f) {
                isDrag = true;
                updateViewPosition();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!isDrag) {
                // 点击：换成大悬浮窗
                MyWindowManager.openBigWindow(getContext().getApplicationContext());
            }
            break;
        default:
            break;
        }
        // Consumes every event so the move and up events keep coming to this view.
        return true;
    }

    private void updateViewPosition() {
        if (mParams == null) {
            return;
        }
        // For example, a raw x of 300 with a press at x 20 inside the view puts the window at x
        // 280.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        // The position is recorded so the small window can come back at the same place.
        MyWindowManager.rememberSmallWindowPosition(mParams.x, mParams.y);
        try {
            // Throws IllegalArgumentException if the view is no longer in the window, which is
            // ignored here.
            windowManager.updateViewLayout(this, mParams);
        } catch (IllegalArgumentException e) {
            // 窗口已被移除
        }
    }
}
