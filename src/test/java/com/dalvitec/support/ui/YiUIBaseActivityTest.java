package com.dalvitec.support.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import cn.garrora.zq.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 界面基类的生命周期顺序和消息分发，经由应用的 BaseActivity。
 */
@RunWith(RobolectricTestRunner.class)
public class YiUIBaseActivityTest {

	public static class RecordingActivity extends BaseActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		protected void initViews() {
			calls.add("initViews");
		}

		@Override
		protected void initDatas() {
			calls.add("initDatas");
		}

		@Override
		protected void installListeners() {
			calls.add("installListeners");
		}

		@Override
		protected void uninstallListeners() {
			calls.add("uninstallListeners");
		}

		@Override
		public void processHandlerMessage(Message msg) {
			calls.add("message " + msg.what + " " + msg.obj);
		}
	}

	@Test
	public void hooksRunInOrderAndHandlerMessagesArriveOnMainThread() throws Exception {
		ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		final RecordingActivity activity = controller.get();
		assertEquals(Arrays.asList("initViews", "initDatas", "installListeners"), activity.calls);

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				activity.getHandler().obtainMessage(7, "done").sendToTarget();
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
		assertEquals(Arrays.asList("initViews", "initDatas", "installListeners", "message 7 done",
				"uninstallListeners"), activity.calls);
	}
}
