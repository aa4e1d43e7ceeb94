/*
 * Sends each native IM event to the attached observers in the order they were attached. It then
 * hands the event's native handle back to the IM service to be destroyed, so observers must finish
 * using the event inside update.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;
import cn.calnotra.im.aotimevent.observer.AotImEventObserver;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;

public class AotImEventSubject implements AotImSubject {

	private ArrayList<AotImEventObserver> observersVector;

	public AotImEventSubject() {
		observersVector = new ArrayList<AotImEventObserver>();
	}

	@Override
	public void attach(AotImEventObserver observer) {
		if(observer != null){

			observersVector.add(observer);
		}
	}

	@Override
	public void detach(AotImEventObserver observer) {
		if (observersVector.contains(observer)) {
			observersVector.remove(observer);
		}
	}

	@Override
	public void notifyObservers(AotImEvent aotImEvent) {
		if (aotImEvent != null) {
			SimbaLog.e("AotImEvent:",aotImEvent.toString());
		}
		try {
		// An exception or error from one observer skips the observers after it, and catching it
		// here keeps the destroy step below reachable.
		for (AotImEventObserver observer : observersVector) {			
			observer.update(aotImEvent);
		}
		} catch (Exception e) {
			
		} catch (Error e) {
			
		}
		
		if (aotImEvent != null && AotImCom.getInstance().getAotImSvc() != null) {
			AotImCom.getInstance().getAotImSvc().DestroyImEvent(AotImCom.getInstance().getAotImSvc().imSvc, aotImEvent.EventImpl);
		}
	}
}
