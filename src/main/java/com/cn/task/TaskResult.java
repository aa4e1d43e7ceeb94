/*
 * Task outcomes; GenericTask reports FAILED for a null result or an exception.
 */
package com.cn.task;

/**
 * 任务执行结果
 */
public enum TaskResult {
	OK,
	FAILED,
	CANCELLED
}
