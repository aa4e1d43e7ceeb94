/*
 * Contract for an event source: observers are attached and detached, and notifyObservers pushes
 * one event to all of them.
 */
package cn.calnotra.im.aotimevent;

import cn.calnotra.AotImEvent;
import cn.calnotra.im.aotimevent.observer.AotImEventObserver;

/**
 * aot事件被观察者
 */
public interface AotImSubject {
	
	public void attach(AotImEventObserver observer);
	
	public void detach(AotImEventObserver observer);
	
	public void notifyObservers(AotImEvent aotImEvent);
}
