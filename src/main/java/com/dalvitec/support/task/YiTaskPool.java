/*
 * Wraps a fixed-size thread pool behind a lazily created shared instance of five threads; execute
 * queues a YiTaskItem until a thread is free.
 */
package com.dalvitec.support.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务池：多个任务并行执行。
 */
public class YiTaskPool {

	private static YiTaskPool instance;

	private final ThreadPoolExecutor executor;

	YiTaskPool(int threads) {
		// Core and maximum size are equal and the queue is unbounded, so extra tasks wait instead
		// of adding threads; threads are daemons named YiTask.
		executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "YiTask");
				thread.setDaemon(true);
				return thread;
			}
		});
		// 空闲的线程会退出，队列对象不必关闭
		executor.allowCoreThreadTimeOut(true);
	}

	public static synchronized YiTaskPool getInstance() {
		if (instance == null) {
			instance = new YiTaskPool(5);
		}
		return instance;
	}

	public void execute(YiTaskItem item) {
		executor.execute(item);
	}
}
