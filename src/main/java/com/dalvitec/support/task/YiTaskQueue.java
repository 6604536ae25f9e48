/*
 * Single-thread variant of YiTaskPool with its own shared instance, separate from the five-thread
 * one.
 */
package com.dalvitec.support.task;

/**
 * 任务队列：任务按提交顺序逐个执行。
 */
public class YiTaskQueue extends YiTaskPool {

	private static YiTaskQueue instance;

	public YiTaskQueue() {
		super(1);
	}

	public static synchronized YiTaskQueue getInstance() {
		if (instance == null) {
			instance = new YiTaskQueue();
		}
		return instance;
	}
}
