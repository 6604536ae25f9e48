/*
 * Sets up two conversations, one from a peer with a nickname and one from a third account. Search
 * text filters rows by last message or by peer nickname, and clearing the bar restores both rows
 * and collapses it. XmppChats pairs the accounts and reads the text the views show.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.widget.SearchBarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 搜索会话：在搜索栏输入文字，只列出最后一条消息或对方名片上的名字里有它的会话；清空搜索栏，所有会话又列出来
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivitySearchTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void searchFiltersConversations() throws Exception {
		// signUp returns the new account's id, which is used below as a message sender.
		String third = Screens.signUp(backend.server, "13900240029", "secret29");
		// ids[0] receives both messages below, and ids[1] is the peer whose nickname is set.
		String[] ids = XmppChats.pair(backend.server, "13900240027", "13900240028");
		backend.server.users.get(ids[1]).set("nickname", "老周");
		backend.server.chat.send(ids[1], ids[0], "明天开会");
		backend.server.chat.send(third, ids[0], "喝咖啡吗");
		// One unread message per sender ensures both conversations exist before the screen opens.
		assertTrue(Screens.idleUntil(() -> ZQXmppSDK.getInstance().totalUnReadMsgFor(third) == 1 && ZQXmppSDK.getInstance().totalUnReadMsgFor(ids[1]) == 1));
		MessageActivity messages = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.messageListView);
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(list).contains("明天开会") && XmppChats.shown(list).contains("喝咖啡吗")));
		// The nickname gets a separate wait because it can appear after the rows first show their
		// messages.
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(list).contains("老周")));

		SearchBarView bar = (SearchBarView) messages.findViewById(R.id.searchBarView);
		bar.getEditTextView().setText("咖啡");
		// The search text matches only the third account's message, so the peer's row must drop
		// out.
		assertTrue(Screens.idleUntil(() -> !XmppChats.shown(list).contains("明天开会")));
		assertTrue(XmppChats.shown(list).contains("喝咖啡吗"));
		bar.getEditTextView().setText("老周");
		// The nickname matches the peer's row by name, not by message text, and excludes the other
		// row.
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(list).contains("明天开会") && !XmppChats.shown(list).contains("喝咖啡吗")));

		bar.getEditTextView().setText("");
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(list).contains("明天开会") && XmppChats.shown(list).contains("喝咖啡吗")));
		assertFalse(bar.getEditTextView().isEnabled()); // 清空后搜索栏收起
	}
}
