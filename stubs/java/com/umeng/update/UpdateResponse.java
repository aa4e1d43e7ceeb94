/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UpdateResponse): the description of an
 * available update. The app only passes it along (VersionUpdateEvent) and hands it back to
 * UmengUpdateAgent.showUpdateDialog; it reads no field of it. The stand-in agent never finds an
 * update, so no instance is ever made by it.
 */
package com.umeng.update;

public class UpdateResponse {
}
