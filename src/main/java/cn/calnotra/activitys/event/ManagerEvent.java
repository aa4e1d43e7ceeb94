/*
 * Event object that carries a single flag saying whether the user is a manager.
 */
package cn.calnotra.activitys.event;

public class ManagerEvent {

	public boolean isManager;
	
	public ManagerEvent(boolean isManager){
		this.isManager = isManager;
	}
}
