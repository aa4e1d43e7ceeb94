/*
 * Stand-in for the modified Universal Image Loader (core.assist.ImageSize), written from its
 * callers: the size an image is decoded for, part of its memory cache key
 * (DiscussionImageHelper builds one of 48dp x 48dp to find a discussion image).
 */
package com.nostra13.universalimageloader.core.assist;

public class ImageSize {

	private final int width;
	private final int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
