/*
 * Stand-in for the modified Universal Image Loader (core.assist.ImageScaleType), written from its
 * callers: how far a large image is subsampled while decoding for its target size.
 */
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
	/** Subsampled by the largest power of two that keeps both sides at least the target's. */
	IN_SAMPLE_POWER_OF_2,
	/** Subsampled by the largest whole factor that keeps both sides at least the target's. */
	IN_SAMPLE_INT
}
