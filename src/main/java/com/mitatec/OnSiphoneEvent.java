/*
 * Callbacks for registration results and per-line call events, each call event giving the line
 * number and an event-specific string.
 */
package com.mitatec;

public interface OnSiphoneEvent
{
	void onRegistSuccess();
	void onRegistFalse();
	void onConnected(int line, String code);
	void onLineReleased(int line, String code);
	void onBeHangup(int line, String code);
	void onCalloutRing(int line, String code);
	void onIncomingRing(int line, String code);
	void onCalloutFalse(int line, String code);
}
