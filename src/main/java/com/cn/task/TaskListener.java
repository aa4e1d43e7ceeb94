package com.cn.task;

/**
 * 任务回调，均在主线程调用
 */
public interface TaskListener {

	/** 监听器名称，用于日志 */
	String getName();

	/** 开始执行前 */
	void onPreExecute(GenericTask task);

	/** 执行结束 */
	void onPostExecute(GenericTask task, TaskResult result);

	/** 任务中 publishProgress 的进度 */
	void onProgressUpdate(GenericTask task, Object param);

	/** 任务被取消 */
	void onCancelled(GenericTask task);
}
