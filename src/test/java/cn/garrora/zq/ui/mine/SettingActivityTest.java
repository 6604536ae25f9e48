/*
 * Checks logging out from the settings screen from start to finish. It first logs an account in,
 * saves a local draft and opens the screen, then clicks the logout row and presses the
 * confirmation dialog's right button. Once the screen is finishing, it checks that the account and
 * the chat client are logged out, the draft is gone and the main screen was started. The draft is
 * saved before the screen opens, so its removal can only come from the logout path.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.DraftBean;
import cn.garrora.zq.ui.MainActivity;

import com.easemob.chat.EMChatManager;

import net.tsz.afinal.FinalDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 退出登录：在设置页点“退出登录”并确认，帐号不再登录，聊天下线，草稿清空，回到主界面
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void logOut() throws Exception {
		Screens.logIn(backend.server, "13900000041", "secret41");
		Application app = RuntimeEnvironment.getApplication();
		DraftBean draft = new DraftBean();
		draft.setThirdUid("100009");
		draft.setDraft("还没发出去的话");
		// The draft is keyed by third uid 100009, and the findById call after logout looks it up
		// with the same key, so that call must return null.
		FinalDb.create(app).save(draft);
		SettingActivity setting = Screens.open(new Intent(app, SettingActivity.class));

		setting.findViewById(R.id.logoutText).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		// The checks below are valid only once the screen is finishing, so idleUntil waits for
		// that and must report success.
		assertTrue(Screens.idleUntil(setting::isFinishing));

		assertFalse(UserAccount.isLoggedIn(app));
		assertFalse(EMChatManager.getInstance().isLoggedIn());
		assertNull(FinalDb.create(app).findById("100009", DraftBean.class));
		// The started intent is taken from the settings screen's own queue, so the main screen
		// must be launched from it.
		Intent main = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}
}
