/*
 * Stands in for the app as the phone installs it: the phone around it (Device: permissions
 * granted, SD card, contacts, call log…) is there before the app's process starts, so that
 * Application.onCreate finds it as on a device. Named in robolectric.properties.
 */
package cn.calnotra.host;

import cn.calnotra.application.SimbaApplication;

public class HostApplication extends SimbaApplication {

	/** The phone; made once, a restart of the app's process keeps it. */
	Device device;

	@Override
	public void onCreate() {
		if (device == null) {
			device = new Device(this);
		}
		super.onCreate();
	}
}
