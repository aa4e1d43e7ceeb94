/*
 * Stand-in for the modified Universal Image Loader (utils.MemoryCacheUtils), written from its
 * callers. DiscussionImageHelper finds a discussion image with generateKey("discussion://" + gid,
 * 48dp x 48dp) while SimbaImageLoader shows it as "DISCUSSION://" + gid, so the scheme part of a
 * key is lower-cased: both name the same entry.
 */
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Locale;

public final class MemoryCacheUtils {

	private MemoryCacheUtils() {
	}

	/** The memory cache key of an image: "<uri>_<width>x<height>", the scheme in lower case. */
	public static String generateKey(String imageUri, ImageSize targetSize) {
		return normalizeUri(imageUri) + "_" + targetSize.getWidth() + "x" + targetSize.getHeight();
	}

	/** Lower-cases the scheme of "scheme://rest"; anything else is returned as it is. */
	static String normalizeUri(String uri) {
		if (uri == null)
			return "";
		int index = uri.indexOf("://");
		if (index <= 0)
			return uri;
		for (int i = 0; i < index; i++) {
			if (!Character.isLetter(uri.charAt(i)))
				return uri;
		}
		return uri.substring(0, index).toLowerCase(Locale.US) + uri.substring(index);
	}

	/** True when the key was made by generateKey for this URI, whatever the size. */
	public static boolean isKeyOf(String key, String imageUri) {
		String prefix = normalizeUri(imageUri) + "_";
		if (!key.startsWith(prefix))
			return false;
		return key.substring(prefix.length()).matches("\\d+x\\d+");
	}
}
