/*
 * Checks that the card switch on the profile screen stays off while a required field is missing.
 * The user signs up with an empty nickname but has a photo and gender set on the server, so after
 * loading only the nickname marker shows. A click then leaves the switch off and opens a dialog
 * with the nearby-visibility message. Once a nickname is typed the click sticks, and pressing back
 * saves the card flag as 1 and the nickname on the server.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我的资料：缺必填的昵称时打开名片（附近可见）会被关回并标出；填上昵称后能打开，返回时保存到服务器
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityCardTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void cardOpensOnlyWithRequiredFields() throws Exception {
		// The empty last argument leaves the nickname blank, and it is the one field this test
		// needs to be missing.
		String uid = Screens.signUp(backend.server, "13800000013", "pw", "nickname", "");
		// Photo and gender are filled on the server so that only the nickname is missing; the
		// photo marker staying invisible confirms this.
		backend.server.users.get(uid).set("photo", "face.jpg", "gender", "0");
		Screens.logIn(backend.server, "13800000013", "pw");
		MyProfileActivity profile = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
		CompoundButton card = (CompoundButton) profile.findViewById(R.id.myProfileCheck);
		// The markers are set only after the profile loads, so the test waits for the nickname
		// marker before checking the photo marker.
		assertTrue(Screens.idleUntil(() -> profile.findViewById(R.id.nameText1).getVisibility() == View.VISIBLE));
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.photoText1).getVisibility());

		card.performClick();
		assertFalse(card.isChecked());
		assertEquals(profile.getString(R.string.me_near), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg)).getText().toString());

		((EditText) profile.findViewById(R.id.userNameEdit)).setText("小周");
		card.performClick();
		assertTrue(card.isChecked());
		profile.findViewById(R.id.titleBackBtn).performClick();
		assertTrue(Screens.idleUntil(() -> profile.isFinishing()));
		ZQServer.Rec user = backend.server.users.get(uid);
		assertEquals(1, user.i("isopencard"));
		assertEquals("小周", user.s("nickname"));
	}
}
