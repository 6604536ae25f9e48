package com.dalvitec.support.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvitec.support.task.listener.YiTaskObjectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 任务在工作线程执行，结果交回主线程。
 */
@RunWith(RobolectricTestRunner.class)
public class YiTaskPoolTest {

	@Test
	public void workRunsOffMainThreadAndResultComesBackOnIt() throws Exception {
		final CountDownLatch worked = new CountDownLatch(1);
		final List<Object> seen = new ArrayList<Object>();
		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {
			@Override
			public Object getObject() {
				seen.add(Thread.currentThread());
				worked.countDown();
				return "result";
			}

			@Override
			public <T> void update(T result) {
				seen.add(Thread.currentThread());
				seen.add(result);
			}
		}));
		assertEquals(true, worked.await(5, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 5000;
		while (seen.size() < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(3, seen.size());
		assertNotSame(Looper.getMainLooper().getThread(), seen.get(0));
		assertSame(Looper.getMainLooper().getThread(), seen.get(1));
		assertEquals("result", seen.get(2));
	}
}
