/*
 * Covers the daily sign-in screen. It logs in, waits for the streak label to read "0天" and checks
 * the not-signed-in text, then taps the sign-in row and follows the dialog screen that is started
 * for a result. The dialog's result is handed back to the sign-in screen by hand. After that the
 * test checks the streak label, the coin and sign counts on the server, and the already-signed
 * text on a freshly opened screen.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * 签到：每日签到得众圈币，签到页记下连续天数；当天再打开显示已签到
 */
@RunWith(RobolectricTestRunner.class)
public class WobbleActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Reads a TextView's text as a String so that the wait conditions can compare labels by value.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void dailySignInAddsCoins() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = Screens.logIn(backend.server, "13800000041", "secret41");
		WobbleActivity wobble = Screens.open(new Intent(app, WobbleActivity.class));
		assertTrue(Screens.idleUntil(() -> text(wobble, R.id.textView1).equals("0天")));
		assertEquals(app.getString(R.string.me_wobbleNot_signin), text(wobble, R.id.textView11));

		wobble.findViewById(R.id.relativeLayout3).performClick();
		ShadowActivity shadow = shadowOf(wobble);
		// The intent is peeked rather than removed, and kept so that receiveResult can match the
		// dialog's result to this request.
		Intent started = shadow.peekNextStartedActivityForResult().intent;
		WobbleDialogActivity dialog = Screens.next(wobble);
		assertTrue(Screens.idleUntil(() -> text(dialog, R.id.textView3).equals("1")));
		assertEquals(app.getString(R.string.me_wobblesignin_success), text(dialog, R.id.textView1));
		dialog.findViewById(R.id.button1).performClick();
		// Robolectric does not pass a finished activity's result to its caller by itself, so the
		// dialog's code and intent are passed here. The "1天" check below depends on this result
		// reaching the sign-in screen.
		shadow.receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		assertEquals("1天", text(wobble, R.id.textView1));
		ZQServer.Rec user = backend.server.users.get(uid);
		// One sign-in adds exactly one coin: the balance must be START_COINS + 1 and signcount
		// must be 1.
		assertEquals(ZQServer.START_COINS + 1, user.i("zqmoney"));
		assertEquals(1, user.i("signcount"));
		// A second screen opened the same day must show "1天" and the already-signed text instead
		// of the not-signed text.
		WobbleActivity again = Screens.open(new Intent(app, WobbleActivity.class));
		assertTrue(Screens.idleUntil(() -> text(again, R.id.textView1).equals("1天")));
		assertEquals(app.getString(R.string.me_wobblesignin_today_success), text(again, R.id.textView11));
	}
}
