/*
 * Keeps a process-wide map from int keys to callback objects, so a caller can register a callback,
 * hand its key elsewhere, and later claim the callback exactly once. put(e) picks an unused random
 * key through generUserKey, and getCallback returns the callback and removes it, so a second
 * lookup with the same key yields null.
 */
package cn.calnotra.im.aotimevent;

import java.util.HashMap;

public class AotImEventCallbackManager {

	private static AotImEventCallbackManager instance;

	public HashMap<Integer, AotImEventCallbackInterface> mCache = new HashMap<Integer, AotImEventCallbackInterface>();

	public static AotImEventCallbackManager getInstance() {
		if (instance == null) {
			instance = new AotImEventCallbackManager();
		}
		return instance;
	}

	public void put(int useKey, AotImEventCallbackInterface e) {
		mCache.put(useKey, e);
	}

	public int put(AotImEventCallbackInterface e) {
		int useKey = generUserKey();
		put(useKey, e);
		return useKey;
	}

	public boolean isContain(int useKey) {
		return mCache.containsKey(useKey);
	}

	public int generUserKey() {
		// Math.random() is in [0,1), so keys fall between 0 and Integer.MAX_VALUE - 1, and the
		// loop redraws until the key is not already registered.
		int useKey = (int) (Math.random() * Integer.MAX_VALUE);
		while (isContain(useKey)) {
			useKey = (int) (Math.random() * Integer.MAX_VALUE);
		}
		return useKey;
	}

	public void remove(int useKey) {
		if (mCache.containsKey(useKey)) {
			mCache.remove(useKey);
		}
	}

	public AotImEventCallbackInterface getCallback(int userKey) {
		AotImEventCallbackInterface callback = null;
		if (isContain(userKey)) {
			callback = mCache.get(userKey);
			mCache.remove(userKey);
		}
		return callback;
	}

	public void clear() {
		mCache.clear();
	}
}
