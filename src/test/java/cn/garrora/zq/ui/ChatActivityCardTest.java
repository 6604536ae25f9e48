/*
 * Sets up a third account whose profile carries nickname, company and zqcardid values. Two other
 * accounts are paired, and the third is added as a card collected by the first. With the chat to
 * the second account open, the vcard tool opens SelectVcardActivity. Tapping the first row must
 * send one message that parses as a VCARD ZQMessage, close the picker and show the card's name and
 * company in the chat list.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardTab;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.vcard.SelectVcardActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 聊天发名片：在名片列表里点我收藏的一张；对方收到“众圈号,名字,公司”的名片消息，聊天列表显示名片上的名字和公司
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityCardTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sendsCollectedCard() throws Exception {
		// The arguments after the password come in name and value pairs, and the expected card
		// body below joins the zqcardid, nickname and company values with commas.
		String friend = Screens.signUp(backend.server, "13900240009", "secret09", "nickname", "老王", "company", "海港货运",
				"zqcardid", "zq2409");
		String[] ids = XmppChats.pair(backend.server, "13900240007", "13900240008");
		backend.server.chat.addCard(ids[0], friend);
		VcardTab.storeCollected(1);
		ChatActivity chat = XmppChats.open(ids[1]);

		XmppChats.tapTool(chat, R.string.vcard);
		SelectVcardActivity select = Screens.next(chat);
		ListView cards = XmppChats.cards(select);
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(cards).contains("老王")));
		// Position 0 is the collected card, which the wait above proved is shown; a null view is
		// passed to performItemClick.
		cards.performItemClick(null, 0, 0);

		List<Rec> sent = backend.server.chat.messages;
		assertTrue(Screens.idleUntil(() -> sent.size() == 1));
		ZQMessage card = ZQMessage.fromString(sent.get(0).s("body"));
		assertEquals(ZQMessage.MsgType.VCARD, card.getType());
		assertEquals("zq2409,老王,海港货运", card.getBody());
		// Besides the printed fields, the message params must carry the card owner's user id under
		// userid.
		assertEquals(friend, card.getParams().get("userid"));
		assertTrue(select.isFinishing());
		assertTrue(XmppChats.showsText(chat, "老王"));
		assertTrue(XmppChats.shown(XmppChats.list(chat)).contains("海港货运"));
	}
}
