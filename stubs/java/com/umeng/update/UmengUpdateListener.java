/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateListener): the callback through
 * which UmengUpdateAgent reports the result of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * @param updateStatus 0 an update exists, 1 no update, 2 no wifi (only-wifi checks), 3 timeout;
	 *                     the values the callers switch on (AboutSimbaFragment, MainActivity,
	 *                     LoginActivity)
	 * @param updateInfo   the update found, null when there is none
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
