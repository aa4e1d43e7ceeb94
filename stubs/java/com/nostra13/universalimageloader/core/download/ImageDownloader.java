/*
 * Stand-in for the modified Universal Image Loader (core.download.ImageDownloader), written from
 * its callers, which use only its Scheme: they build URIs as Scheme.X.name() + "://" + ..., that
 * is with upper-case scheme names ("DRAWABLE://2130838054"), and also write lower-case ones
 * ("drawable://", "file://", "http://"), so a scheme is recognised in either case.
 * What each scheme loads is done by ImageLoader.
 */
package com.nostra13.universalimageloader.core.download;

import java.util.Locale;

public final class ImageDownloader {

	private ImageDownloader() {
	}

	public enum Scheme {
		/** http://... downloaded. */
		HTTP("http"),
		/** https://... downloaded. */
		HTTPS("https"),
		/** file://<path> a picture file. */
		FILE("file"),
		/** content://... read through the ContentResolver. */
		CONTENT("content"),
		/** drawable://<resource id> a drawable resource. */
		DRAWABLE("drawable"),
		/**
		 * textdrawable://<json> a round text avatar: {"name": n} draws the cropped name,
		 * {"name": n, "title": t} draws t; either is coloured by n. A payload that isn't JSON is
		 * taken as the name.
		 */
		TEXTDRAWABLE("textdrawable"),
		/** video://<path> a thumbnail of a video file. */
		VIDEO("video"),
		/** apk://<path> the icon of an apk file. */
		APK("apk"),
		/** discussion://<gid> the montage of a discussion's members. */
		DISCUSSION("discussion"),
		/** No scheme, or one not known. */
		UNKNOWN("");

		private final String scheme;
		private final String uriPrefix;

		Scheme(String scheme) {
			this.scheme = scheme;
			this.uriPrefix = scheme + "://";
		}

		/** The scheme of the URI, in upper or lower case; UNKNOWN for anything else. */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s != UNKNOWN && s.belongsTo(uri))
						return s;
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			return uri.regionMatches(true, 0, uriPrefix, 0, uriPrefix.length());
		}

		/** The URI without "<scheme>://". */
		public String crop(String uri) {
			if (this == UNKNOWN || !belongsTo(uri))
				throw new IllegalArgumentException(String.format(Locale.US, "URI [%s] doesn't have expected scheme [%s]", uri, scheme));
			return uri.substring(uriPrefix.length());
		}
	}
}
