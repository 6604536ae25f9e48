/*
 * Sets up a collected card that already has one tag on the backend, opens it from
 * UserInfoDataActivity's menu, and edits its memo and tags in ModifyTagActivity. It checks that
 * saving writes both to the server. It checks that result code 2 carries the new memo back, so the
 * card screen passes it along on the next open. It also checks that an empty memo clears the
 * server value.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.server.ZQServer.Rec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 收藏的名片改备注、加标签：从名片页打开，保存后服务器上这张名片的备注和标签已改，名片页拿回结果
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyTagActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void savesMemoAndTags() throws Exception {
		String other = Screens.signUp(backend.server, "13900200011", "secret11", "nickname", "老李");
		String me = Screens.logInWithSdk(backend.server, "13900200012", "secret12");
		// Collects the card and gives it one tag, 邻居, so the edit screen starts with one tag view.
		backend.server.chat.addCard(me, other);
		backend.server.chat.note(me, other, "tagnames", "邻居");

		UserInfoDataActivity card = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UserInfoDataActivity.class)
				.putExtra("UID", other));
		// The menu entry shows once the card has loaded.
		assertTrue(Screens.idleUntil(() -> card.findViewById(R.id.menuChangeSb).isShown()));
		card.findViewById(R.id.menuChangeSb).performClick();
		Intent open = shadowOf(card).getNextStartedActivity();
		// Opens the intent the card screen started, which carries the card's data.
		ModifyTagActivity modify = Screens.open(open);
		LinearLayout tags = modify.findViewById(R.id.tagNamesLL);
		assertEquals(1, tags.getChildCount());

		((EditText) modify.findViewById(R.id.menoEt)).setText("李师傅");
		// Calls the tag button's handler directly with a null view, which opens the input dialog.
		modify.tagNamesOnclickOK(null);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) input.findViewById(R.id.msg_dialog_content_layout)).getChildAt(0)).setText("电工");
		// The input is the dialog content's first child; the right button confirms and adds a
		// second tag view.
		input.findViewById(R.id.msg_dialog_btn_right).performClick();
		assertEquals(2, tags.getChildCount());
		modify.findViewById(R.id.titleRightBtn).performClick();

		Rec saved = backend.server.chat.cards(me).get(0);
		assertEquals("李师傅", saved.s("MEMO"));
		// Tags are stored as one comma-joined string with the old tag first: 邻居, then 电工.
		assertEquals("邻居,电工", saved.s("TAG_NAMES"));
		assertTrue(modify.isFinishing());
		assertEquals(2, shadowOf(modify).getResultCode());
		// Delivers modify's result to the card screen explicitly; the reopened intent below shows
		// the card kept the new memo.
		shadowOf(card).receiveResult(open, 2, shadowOf(modify).getResultIntent());
		card.findViewById(R.id.menuChangeSb).performClick();
		Intent reopen = shadowOf(card).getNextStartedActivity();
		assertEquals("李师傅", ((VcardBean) reopen.getSerializableExtra("VCARD")).getMemo());

		ModifyTagActivity clear = Screens.open(reopen); // 清空备注：服务器上的也清掉
		((EditText) clear.findViewById(R.id.menoEt)).setText("");
		clear.findViewById(R.id.titleRightBtn).performClick();
		// An empty memo is saved as an empty string, replacing 李师傅.
		assertEquals("", backend.server.chat.cards(me).get(0).s("MEMO"));
	}
}
