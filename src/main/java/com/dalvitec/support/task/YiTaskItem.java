/*
 * Runnable for a worker thread: it calls the plain listener's get or the object listener's
 * getObject there, then posts update to the main looper.
 */
package com.dalvitec.support.task;

import android.os.Handler;
import android.os.Looper;

import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.task.listener.YiTaskObjectListener;

/**
 * 一项后台任务：在执行它的线程上做后台部分，再把结果交回主线程。
 */
public class YiTaskItem implements Runnable {

	private YiTaskListener listener;
	private YiTaskObjectListener objectListener;

	public YiTaskItem(YiTaskListener listener) {
		this.listener = listener;
	}

	public YiTaskItem(YiTaskObjectListener listener) {
		this.objectListener = listener;
	}

	@Override
	public void run() {
		Handler handler = new Handler(Looper.getMainLooper());
		// Each constructor sets only one of the two listeners; a throw from get or getObject ends
		// the run before update is posted.
		if (listener != null) {
			listener.get();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.update();
				}
			});
		} else {
			final Object result = objectListener.getObject();
			handler.post(new Runnable() {
				@Override
				public void run() {
					objectListener.update(result);
				}
			});
		}
	}
}
