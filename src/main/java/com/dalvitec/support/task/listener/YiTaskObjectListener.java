/*
 * update's T is inferred at each call; YiTaskItem hands it the getObject value unchanged.
 */
package com.dalvitec.support.task.listener;

/**
 * 带结果的后台任务：getObject() 在工作线程执行，其返回值交给主线程上的 update(T)。
 */
public abstract class YiTaskObjectListener {

	public abstract Object getObject();

	public abstract <T> void update(T result);
}
