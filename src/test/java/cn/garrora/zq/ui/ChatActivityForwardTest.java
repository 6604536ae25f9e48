/*
 * Registers a third account as a card collected by the logged-in account, pushes one message from
 * the chat peer and opens that chat. The forward item on the received row's long-press menu opens
 * SelectVcardActivity. Choosing the card must send a second server message, from the logged-in
 * account to the third account, with the same body text, and must close the picker.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardTab;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.vcard.SelectVcardActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 转发聊天消息：长按收到的一条，选“转发”，在名片列表里点我收藏的人；这条消息发给了他
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityForwardTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void forwardsMessageToCard() throws Exception {
		String friend = Screens.signUp(backend.server, "13900240018", "secret18", "nickname", "小周");
		String[] ids = XmppChats.pair(backend.server, "13900240016", "13900240017");
		backend.server.chat.addCard(ids[0], friend);
		VcardTab.storeCollected(1);
		// ids[0] is the logged-in account, as the from check at the end of this test shows, so
		// this is an incoming message from the peer.
		backend.server.chat.send(ids[1], ids[0], "周六聚餐，地点另行通知");
		assertTrue(Screens.idleUntil(() -> ZQXmppSDK.getInstance().totalUnReadMsgFor(ids[1]) == 1));
		ChatActivity chat = XmppChats.open(ids[1]);
		assertTrue(XmppChats.showsText(chat, "周六聚餐，地点另行通知"));

		XmppChats.longPressAndTap(XmppChats.list(chat).getChildAt(0).findViewById(R.id.chatting_item_left_content), R.id.retweetMenuTV);
		SelectVcardActivity select = Screens.next(chat);
		ListView cards = XmppChats.cards(select);
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(cards).contains("小周")));
		cards.performItemClick(null, 0, 0);

		List<Rec> sent = backend.server.chat.messages;
		// The first server message is the incoming one pushed above, so the forwarded copy is at
		// index 1 and the count must reach 2.
		assertTrue(Screens.idleUntil(() -> sent.size() == 2));
		assertEquals(ids[0], sent.get(1).s("from"));
		assertEquals(friend, sent.get(1).s("to"));
		// Only the parsed body text is compared with the original message.
		assertEquals("周六聚餐，地点另行通知", ZQMessage.fromString(sent.get(1).s("body")).getBody());
		assertTrue(select.isFinishing());
	}
}
