/*
 * Stand-in for the modified Universal Image Loader (cache.memory.impl.LRULimitedMemoryCache),
 * written from its callers: an in-memory bitmap cache limited to a number of bytes, dropping the
 * least recently used bitmaps first. SimbaApplication gives it a third of the memory class;
 * the app reads, puts, removes and clears entries through ImageLoader.getMemoryCache().
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRULimitedMemoryCache {

	private final int sizeLimit;
	/** Access order: the first entry is the least recently used. */
	private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private long size;

	/** @param sizeLimit the most bytes of bitmaps kept */
	public LRULimitedMemoryCache(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	/** The bitmap under key, or null. */
	public synchronized Bitmap get(String key) {
		if (key == null)
			return null;
		return map.get(key);
	}

	/**
	 * Keeps the bitmap under key, dropping the least recently used ones until it fits. A bitmap
	 * larger than the whole limit is not kept: false.
	 */
	public synchronized boolean put(String key, Bitmap value) {
		if (key == null || value == null)
			return false;
		int valueSize = sizeOf(value);
		Bitmap previous = map.remove(key);
		if (previous != null)
			size -= sizeOf(previous);
		if (valueSize > sizeLimit)
			return false;
		Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
		while (size + valueSize > sizeLimit && it.hasNext()) {
			Map.Entry<String, Bitmap> eldest = it.next();
			size -= sizeOf(eldest.getValue());
			it.remove();
		}
		map.put(key, value);
		size += valueSize;
		return true;
	}

	/** Removes and returns the bitmap under key, or null. */
	public synchronized Bitmap remove(String key) {
		if (key == null)
			return null;
		Bitmap removed = map.remove(key);
		if (removed != null)
			size -= sizeOf(removed);
		return removed;
	}

	/** A copy of the keys, least recently used first. */
	public synchronized Collection<String> keys() {
		return new ArrayList<String>(map.keySet());
	}

	public synchronized void clear() {
		map.clear();
		size = 0;
	}

	private static int sizeOf(Bitmap bitmap) {
		try {
			return bitmap.getByteCount();
		} catch (RuntimeException e) {
			// a recycled bitmap: count it by its dimensions
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}
}
