/*
 * Tracks open activities through weak references, so the tracker itself does not keep them alive.
 * It holds a general list, filled by put and trimmed by poll, and one slot each for the chat and
 * calling screens. clear finishes every activity still reachable in the list and empties the chat
 * slot. The pollChatActivity and pollCallingActivity methods each finish the activity held in one
 * slot. All state is static and shared across the process.
 */
package cn.calnotra.util;

import android.app.Activity;

import cn.calnotra.activitys.CallingActivity;
import cn.calnotra.activitys.ChatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StackManager {
	
	/**
	 * Each slot is filled by its putXxx method and emptied by poll or by the matching pollXxx
	 * method.
	 */
	private static WeakReference<ChatActivity> chatActivityRef = null;
	
	private static WeakReference<CallingActivity> callingActivity = null;
	
	private static List<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();
	
	public static void put(Activity activity){
		WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
		
		stack.add(activityRef);
	}
	
	public static void poll(Activity activity){
	    // Emptying a slot here only drops the reference and finishes nothing.
	    if (activity instanceof ChatActivity) {
	    	chatActivityRef = null;
		}
	    
	    if (activity instanceof CallingActivity) {
	    	callingActivity = null;
		}
		
		if(stack != null){
			// Removes only the first live entry equal to the activity. The break right after
			// remove matters, because continuing a for-each over an ArrayList after a structural
			// change throws ConcurrentModificationException. Entries whose referent was already
			// collected are skipped.
			for(WeakReference<Activity> activityRef : stack){
				if(activityRef != null && activityRef.get() != null){
					if(activityRef.get().equals(activity)){
						stack.remove(activityRef);
						
						break;
					}
				}
			}
		}
	}
	
	public static void clear() {
		if (stack != null) {
			for(WeakReference<Activity> activityRef : stack){
				if(activityRef != null && activityRef.get() != null){
					activityRef.get().finish();
				}
			}
		}	
		
		chatActivityRef = null;
	}
	
	public static void putChatActivity(ChatActivity activity){
		chatActivityRef = new WeakReference<ChatActivity>(activity);
	}
	
	public static void putCallingActivity(CallingActivity activity){
		callingActivity = new WeakReference<CallingActivity>(activity);
	}
	
	public static void pollChatActivity(){
		if(chatActivityRef != null) {
	        Activity ca = chatActivityRef.get();
	        if (ca != null) {
	            ca.finish();
	            	
	            chatActivityRef = null;
	        }
	    }	
	}

	public static void pollCallingActivity(){
		if(callingActivity != null) {
	        Activity ca = callingActivity.get();
	        if (ca != null) {
	            ca.finish();
	            	
	            callingActivity = null;
	        }
	    }	
	}
	
}
