/*
 * Stand-in for the modified Universal Image Loader (core.assist.QueueProcessingType), written
 * from its callers: the order in which queued tasks are run.
 */
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
	/** First queued, first run. */
	FIFO
}
