/*
 * Holds named task arguments in a HashMap; get returns null both for a missing key and for a key
 * stored with null.
 */
package com.cn.task;

import java.util.HashMap;

/**
 * 任务参数：按名称存取的参数表
 */
public class TaskParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public TaskParams() {
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
