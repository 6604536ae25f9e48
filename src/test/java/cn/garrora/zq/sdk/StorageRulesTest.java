/*
 * Checks local storage rules in the SDK without any screen. The first test feeds messages into
 * ConversationCleaner and checks that rows merge by peer and type and that unread counts add up
 * and clear by type. The second writes contact cards through CardManager and checks that a later
 * partial update keeps fields it did not set. It also checks that an update for an unknown user
 * with false as the last argument creates no row.
 */
package cn.garrora.zq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.db.ConversationCleaner;
import cn.garrora.zq.sdk.util.ZQParamsExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 界面依靠的本地存储规则：会话按对方和类型合成一行并累计未读，名片只改写给了值的字段
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void conversationsMergeAndCountUnread() {
		ConversationCleaner conversations = ConversationCleaner.getInstance();
		// The two general messages from u1 to u2 should share one row; the subscribe message gets
		// its own, two rows in all.
		conversations.updateConversation(app, "u2", "u1", "general", "早", 1000L);
		conversations.updateConversation(app, "u2", "u1", "general", "在吗", 2000L);
		conversations.updateConversation(app, "u2", "u1", "subscribe", "新动态", 3000L);
		// Three unread across both rows; type 1 counts the two general messages.
		assertEquals(3, conversations.countUnread(app, "u2"));
		assertEquals(2, conversations.countUnreadByType(app, 1));

		// Clearing type 1 leaves only the subscribe message unread.
		conversations.clearUnread(app, "u2", 1);
		assertEquals(0, conversations.countUnreadByType(app, 1));
		assertEquals(1, conversations.countUnread(app, "u2"));
		try (Cursor all = conversations.queryAll(app)) {
			assertEquals(2, all.getCount());
			// The last row's a0203 must hold 在吗, the later of the two merged general messages.
			assertTrue(all.moveToLast());
			assertEquals("在吗", all.getString(all.getColumnIndex("a0203")));
		}
	}

	@Test
	public void cardUpdateKeepsOtherFields() {
		ZQParamsExt params = new ZQParamsExt();
		params.addParam("UID", "u9");
		params.addParam("VNAME", "张三");
		VcardBean card = new VcardBean();
		card.paramsToVcardBean(params);
		// First write stores the uid and name for u9.
		CardManager.getInstance().updateVcard(app, card, "a0101", "u9");
		VcardBean memo = new VcardBean();
		memo.setMemo("同事");
		// A bean holding only a memo; the stored name must survive this update.
		CardManager.getInstance().updateVcard(app, memo, "a0101", "u9");
		// u10 has no row yet, and with false this call must not create one.
		CardManager.getInstance().updateVcard(app, memo, "a0101", "u10", false);

		VcardBean stored = new VcardBean();
		try (Cursor cursor = CardManager.getInstance().query("u9", null, app)) {
			assertTrue(cursor.moveToFirst());
			stored.serVcardBeanByCusor(cursor);
		}
		assertEquals("张三", stored.getVname());
		assertEquals("同事", stored.getMemo());
		try (Cursor missing = CardManager.getInstance().query("u10", null, app)) {
			assertFalse(missing.moveToFirst());
		}
	}
}
