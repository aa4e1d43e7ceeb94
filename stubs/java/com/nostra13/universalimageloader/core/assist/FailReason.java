/*
 * Stand-in for the modified Universal Image Loader (core.assist.FailReason), written from its
 * callers: what ImageLoadingListener.onLoadingFailed is told about a failed load.
 */
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

	public enum FailType {
		/** The source could not be read (network, file, content provider). */
		IO_ERROR,
		/** The source was read but gave no image. */
		DECODING_ERROR,
		OUT_OF_MEMORY,
		UNKNOWN
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	/** May be null. */
	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return type + (cause != null ? ": " + cause : "");
	}
}
