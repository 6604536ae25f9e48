package com.dalvitec.support.task.listener;

/**
 * 后台任务：get() 在工作线程执行，完成后 update() 在主线程执行。
 */
public abstract class YiTaskListener {

	public void get() {
	}

	public void update() {
	}
}
