/*
 * Gives each TaskListener callback an empty body and uses the concrete subclass's class name as
 * getName, so listeners override only what they need.
 */
package com.cn.task;

/**
 * TaskListener 的空实现，按需覆盖
 */
public abstract class TaskAdapter implements TaskListener {

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public void onPreExecute(GenericTask task) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	@Override
	public void onProgressUpdate(GenericTask task, Object param) {
	}

	@Override
	public void onCancelled(GenericTask task) {
	}
}
