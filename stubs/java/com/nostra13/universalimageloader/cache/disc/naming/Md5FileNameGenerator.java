/*
 * Stand-in for the modified Universal Image Loader (cache.disc.naming.Md5FileNameGenerator),
 * written from its callers: names a disk cache file after the MD5 of the image URI.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {

	/** The lower-case hex MD5 of the URI's UTF-8 bytes. */
	public String generate(String imageUri) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(imageUri.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				name.append(Character.forDigit((b >> 4) & 0xF, 16));
				name.append(Character.forDigit(b & 0xF, 16));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5; keep a usable name anyway
			return Integer.toHexString(imageUri.hashCode());
		}
	}
}
