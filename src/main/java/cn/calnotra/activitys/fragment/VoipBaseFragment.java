/*
 * Base fragment for call screens that answers every call-state callback with an empty default, so
 * subclasses override only the events they need. Its lifecycle overrides only pass through to the
 * superclass, which handles EventBus registration.
 */
package cn.calnotra.activitys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.receiver.CallReceiverHandle;

public class VoipBaseFragment extends SupportBaseFragment implements
		CallReceiverHandle.CallStateBackHandle {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void handleRefreshCallRecord() {
		
	}

	@Override
	public void handleConnectedTimeAndStates(int line) {

	}

	@Override
	public void handleSuccessUnHold(int line) {

	}

	@Override
	public void handleSuccessHold(int line) {

	}

	@Override
	public void handleBeHolded(int line) {

	}

	@Override
	public void handleOnBeUnholdCall(int line) {

	}

	@Override
	public void handleGetNumberAddress(int line) {

	}

	/**
	 * The line argument identifies the call line, and param carries the event's string data as
	 * given by the caller.
	 */
	@Override
	public void onLineReleased(int line,String param) {

	}

	@Override
	public void onConnected(int line,String param) {

	}

	@Override
	public void onBeHangup(int line,String param) {

	}

	@Override
	public void onCalloutRing(int line,String param) {

	}

	@Override
	public void onIncomingRing(int line,String param) {

	}

	@Override
	public void onCalloutFalse(int line,String param) {

	}

	@Override
	public void onInitMicFalse() {

	}

	@Override
	public void onChangeUI(boolean isLandscrape) {
		
	}

	@Override
	public void onRefreshCallRecordComplete(int line, String param) {
		
	}

	@Override
	public void onChangeResolution(int line,String resolu) {
		
	}

}
