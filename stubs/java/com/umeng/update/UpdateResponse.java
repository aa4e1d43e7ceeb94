/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UpdateResponse): the description of an
 * available update. The app only passes it along (VersionUpdateEvent) and hands it back to
 * UmengUpdateAgent.showUpdateDialog; it reads no field of it. The stand-in agent makes one when a
 * newer version is published, and its dialog shows the version and the notes.
 */
package com.umeng.update;

public class UpdateResponse {

	public final String version;
	public final String updateLog;

	UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
