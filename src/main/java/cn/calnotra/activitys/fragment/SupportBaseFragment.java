/*
 * Registers each fragment with the default EventBus in onCreate and unregisters in onDestroy,
 * using a flag to unregister once.
 */
package cn.calnotra.activitys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

public class SupportBaseFragment extends Fragment{

	private boolean register = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		register = true;
	}
	
	/**
	 * Catch-all main-thread subscriber method for any posted event; empty here.
	 */
	public void onEventMainThread(Object event){
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(register){
			EventBus.getDefault().unregister(this);
			register = false;
		}
	}
}
