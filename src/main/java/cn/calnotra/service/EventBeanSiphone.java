/*
 * Carries one command over the EventBus; the constructor sets what_willToSiphone to -1, which
 * matches no command code.
 */
package cn.calnotra.service;

public class EventBeanSiphone {
	public int what_willToSiphone = 0;
	public String phoneNumber = "";
	public String name = "";
	public boolean isVideoCall = false;
	public String callNumber = "";
	public int callType = 0;
	
	public EventBeanSiphone(){
		what_willToSiphone = -1;
	}
}
