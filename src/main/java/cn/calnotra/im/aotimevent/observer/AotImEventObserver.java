/*
 * Callback contract for receiving each event a subject broadcasts.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;

public interface AotImEventObserver {
	
	abstract public void update(AotImEvent aotImEvent);
}
