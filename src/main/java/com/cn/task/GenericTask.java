/*
 * Runs a subclass's work off the main thread through AsyncTask and passes each stage to a single
 * TaskListener on the main thread. Call setListener before execute so that onPreExecute reaches
 * the listener. cancelRuning only mutes later callbacks and the work keeps running. AsyncTask's
 * own cancel is separate from it and leads to onCancelled instead of onPostExecute.
 */
package com.cn.task;

import android.os.AsyncTask;

import cn.calnotra.util.SimbaLog;

/**
 * 后台任务：子类在 _doInBackground 中完成工作（后台线程），结果通过 TaskListener 在主线程回调。
 * message 为任务执行中留给界面的提示信息。
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private static final String TAG = "GenericTask";

	/** 任务留给界面的提示信息 */
	public String message;

	private TaskListener mListener = null;

	/** 为 true 时任务结束后不再通知监听器 */
	private volatile boolean isCancelRuning = false;

	/**
	 * 任务的工作，在后台线程执行
	 */
	public abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public TaskListener getListener() {
		return mListener;
	}

	/**
	 * 不再关心运行结果：之后不再通知监听器（任务本身继续运行到结束）
	 */
	public void cancelRuning() {
		isCancelRuning = true;
	}

	public boolean isCancelRuning() {
		return isCancelRuning;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		// A null result or any Exception becomes FAILED, so onPostExecute never receives null.
		try {
			TaskResult result = _doInBackground(params);
			return result != null ? result : TaskResult.FAILED;
		} catch (Exception e) {
			SimbaLog.e(TAG, "task failed", e);
			return TaskResult.FAILED;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null && !isCancelRuning) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null && !isCancelRuning) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only the first published value is forwarded; publishProgress with no values notifies
		// nothing.
		if (mListener != null && !isCancelRuning && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null && !isCancelRuning) {
			mListener.onCancelled(this);
		}
	}
}
