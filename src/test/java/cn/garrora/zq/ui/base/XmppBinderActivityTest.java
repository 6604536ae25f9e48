/*
 * Simulates a second login of the same account. With a titled screen open after an SDK login, the
 * test logs in again on the fake server with a link that ignores everything, which must make the
 * app show the relogin dialog and drop its authenticated state. Tapping the dialog's right button
 * must start the login screen, and the last broadcast sent must be NOTIFICATION_EXIT.
 */
package cn.garrora.zq.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.server.ZQChat;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.LoginActivity;
import cn.garrora.zq.ui.setting.AboutZQ;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 异地登录（X）：同一帐号在另一台手机上登录，打开着的界面弹出重新登录的提示，点重新登录回到登录页并退出各界面
 */
@RunWith(RobolectricTestRunner.class)
public class XmppBinderActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** 另一台手机的连接，这里不收什么 */
	private static final ZQChat.Link ELSEWHERE = new ZQChat.Link() {
		public void message(Rec m) {
		}

		public void receipt(String id) {
		}

		public void helps(List<Rec> posts) {
		}

		public void closed(int code) {
		}

		public void conflict() {
		}
	};

	@Test
	public void conflictAsksToLogInAgain() throws Exception {
		Screens.logInWithSdk(backend.server, "13900250006", "secret06");
		AboutZQ screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AboutZQ.class)); // 带标题栏的界面都是 XmppBinderActivity

		// The login runs under the server object's lock, the same lock the help test helpers take
		// around the server's shared state.
		synchronized (backend.server) {
			assertEquals(0, backend.server.chat.login("13900250006", "secret06", ELSEWHERE).i("code"));
		}
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertFalse(ZQXmppSDK.getInstance().isAuthed());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.str_relogin_tip),
				((TextView) dialog.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg)).getText().toString());

		dialog.findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("NOTIFICATION_EXIT", sent.get(sent.size() - 1).getAction());
	}
}
