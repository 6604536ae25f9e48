/*
 * Lazily creates one cached thread pool and returns it to every caller; the synchronized getter
 * keeps concurrent first calls from creating two.
 */
package com.dalvitec.support.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 界面共用的后台线程池
 */
public class YiThreadFactory {

	private static ExecutorService executorService;

	public static synchronized ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}
}
