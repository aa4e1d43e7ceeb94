/*
 * Stand-in for the modified Universal Image Loader (core.DefaultConfigurationFactory), written
 * from its callers: the executors ImageLoader runs its tasks on, which the app also uses as its
 * own thread pools (SimbaApplication.simbaThreadpool, ChatContactData).
 */
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DefaultConfigurationFactory {

	private static final AtomicInteger poolNumber = new AtomicInteger(1);

	private DefaultConfigurationFactory() {
	}

	/**
	 * A pool of threadPoolSize threads of the given priority (1 to 10), running queued tasks in the
	 * given order. Its threads are daemons, so an idle pool never keeps the process alive.
	 */
	public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueProcessingType tasksProcessingType) {
		if (threadPoolSize < 1)
			threadPoolSize = 1;
		// FIFO: a plain queue, taken from its head
		LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
		return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue,
				createThreadFactory(threadPriority, "uil-pool-"));
	}

	private static ThreadFactory createThreadFactory(final int threadPriority, String prefix) {
		final String namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
		final int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
		return new ThreadFactory() {
			private final AtomicInteger threadNumber = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
				t.setDaemon(true);
				t.setPriority(priority);
				return t;
			}
		};
	}
}
