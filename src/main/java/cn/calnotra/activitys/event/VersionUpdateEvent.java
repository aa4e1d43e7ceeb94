/*
 * Event that carries an update-check status code and the update response returned with it.
 */
package cn.calnotra.activitys.event;

import com.umeng.update.UpdateResponse;

public class VersionUpdateEvent {

	public int updateStatus;
	public UpdateResponse mUpdateResponse;
	
	public VersionUpdateEvent(int updateStatus,UpdateResponse UpdateResponse){
		this.updateStatus = updateStatus;
		mUpdateResponse = UpdateResponse;
	}
}
