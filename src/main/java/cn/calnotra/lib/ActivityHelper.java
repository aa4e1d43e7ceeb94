/*
 * Ties a page's progress dialog and its network requests to the page's life. showProgressLayer and
 * closeProgressLayer keep at most one dialog in mProgressLayer, addAjax records requests, and
 * onDestroy aborts those requests and closes the dialog. Once onDestroy has run, the isDestroyed
 * flag makes showProgressLayer do nothing.
 */
package cn.calnotra.lib;

import android.app.Activity;
import android.text.TextUtils;

import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.lib.ajax.Ajax;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面的网络请求助手：显示/关闭进度层，管理页面发起的请求，页面销毁时中止它们
 */
public class ActivityHelper {

	private Activity mActivity;

	/** 进度层，使用通用的进度对话框 */
	private ProgressDialogBuilder mProgressLayer;

	private final List<Ajax> mAjaxList = new ArrayList<Ajax>();

	private boolean isDestroyed = false;

	public ActivityHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 显示进度层（默认提示文字）
	 */
	public void showProgressLayer() {
		showProgressLayer(null, null, 0);
	}

	/**
	 * 显示进度层
	 * 
	 * @param title 标题，可为空
	 * @param message 提示文字，可为空
	 * @param colorResid 状态栏颜色资源，0 为默认
	 */
	public void showProgressLayer(String title, String message, int colorResid) {
		if (mActivity == null || mActivity.isFinishing() || isDestroyed) {
			return;
		}
		// Closing first replaces any open dialog instead of stacking a second one.
		closeProgressLayer();
		String text = message;
		// Title and message are joined by a line break, so "Saving" and "Please wait" give
		// "Saving\nPlease wait". With neither set, text stays null and no message text is set on
		// the builder.
		if (!TextUtils.isEmpty(title)) {
			text = TextUtils.isEmpty(message) ? title : title + "\n" + message;
		}
		if (colorResid != 0) {
			mProgressLayer = new ProgressDialogBuilder(mActivity, colorResid);
		} else {
			mProgressLayer = new ProgressDialogBuilder(mActivity);
		}
		if (text != null) {
			mProgressLayer.withMessageText(text);
		}
		// 返回键可以关闭，点外面不关闭
		mProgressLayer.isCancelableOnTouchOutside(false);
		mProgressLayer.isCancelable(true);
		if (!mProgressLayer.isShowing()) {
			mProgressLayer.show();
		}
	}

	/**
	 * 关闭进度层
	 */
	public void closeProgressLayer() {
		if (mProgressLayer != null) {
			try {
				if (mProgressLayer.isShowing()) {
					mProgressLayer.dismiss();
				}
			} catch (Exception e) {
				// 页面已经不在
			}
			mProgressLayer = null;
		}
	}

	/**
	 * 记下页面发起的请求，页面销毁时中止
	 */
	public void addAjax(Ajax ajax) {
		if (ajax == null) {
			return;
		}
		synchronized (mAjaxList) {
			// contains compares with equals, so adding the same request twice keeps one entry.
			if (!mAjaxList.contains(ajax)) {
				mAjaxList.add(ajax);
			}
		}
	}

	/**
	 * 页面销毁：中止所有请求，关闭进度层
	 */
	public void onDestroy() {
		isDestroyed = true;
		List<Ajax> list;
		synchronized (mAjaxList) {
			// The list is copied and cleared under the lock, and each abort runs after the lock is
			// released, so the lock is never held while requests are aborted.
			list = new ArrayList<Ajax>(mAjaxList);
			mAjaxList.clear();
		}
		for (Ajax ajax : list) {
			ajax.abort();
		}
		closeProgressLayer();
	}
}
