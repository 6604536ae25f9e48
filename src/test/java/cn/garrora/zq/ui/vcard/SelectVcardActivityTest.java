/*
 * Covers both uses of the card picker: sending a collected card into a chat, and forwarding a chat
 * message. The picker lists the user's collected cards, so the server first records one collection
 * and the card tab stores it on the phone. Picking the row must send a card message to the chat
 * peer and close the picker. When the picker is opened with the forward extras, picking the same
 * row must send the given message to that card's owner.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardTab;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 聊天里发名片：列出我收藏的名片，点一张，它作为名片消息发给聊天的对方；转发消息时点的人收到这条消息
 */
@RunWith(RobolectricTestRunner.class)
public class SelectVcardActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sendsCard() throws Exception {
		String peer = Screens.signUp(backend.server, "13900200081", "secret81", "nickname", "小周");
		String zhao = Screens.signUp(backend.server, "13900200082", "secret82", "nickname", "赵师傅", "zqcardid", "zhao2020",
				"company", "赵记");
		String me = Screens.logInWithSdk(backend.server, "13900200083", "secret83");
		backend.server.chat.addCard(me, zhao);
		// The picker reads collected cards from the phone's card table, so this has to finish
		// before the picker opens, or the list stays empty.
		VcardTab.storeCollected(1);

		// 与聊天界面的名片按钮（onVcardBtnClick）一样打开
		SelectVcardActivity select = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SelectVcardActivity.class)
				.putExtra("toUser", peer));
		ListView list = ((PullToRefreshListView) select.findViewById(R.id.vcardLv)).getRefreshableView();
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals("赵师傅", VcardTab.name(list, 0));
		list.performItemClick(null, 0, 0);

		List<Rec> sent = backend.server.chat.messages;
		assertTrue(Screens.idleUntil(() -> !sent.isEmpty()));
		Rec last = sent.get(sent.size() - 1);
		assertEquals(me, last.s("from"));
		assertEquals(peer, last.s("to"));
		ZQMessage card = ZQMessage.fromString(last.s("body"));
		assertEquals(ZQMessage.MsgType.VCARD, card.getType());
		// The card body is the collected card's card id, nickname and company, separated by
		// commas, matching the fields set at sign-up.
		assertEquals("zhao2020,赵师傅,赵记", card.getBody());
		assertTrue(select.isFinishing());

		// 聊天里转发一条消息：选的人收到同样的消息
		ZQMessage text = new ZQMessage();
		text.setType(ZQMessage.MsgType.PLANTEXT);
		text.setBody("明天见");
		SelectVcardActivity forward = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SelectVcardActivity.class)
				.putExtra("toUser", peer).putExtra("content", text.toString()).putExtra("isSubscribe", false)
				.putExtra("isRetweet", true));
		ListView again = ((PullToRefreshListView) forward.findViewById(R.id.vcardLv)).getRefreshableView();
		assertTrue(Screens.idleUntil(() -> again.getAdapter().getCount() == 1));
		again.performItemClick(null, 0, 0);
		// A second recorded message means the forward added exactly one. It goes to the picked
		// card's owner, not to the toUser peer.
		assertTrue(Screens.idleUntil(() -> sent.size() == 2));
		assertEquals(zhao, sent.get(1).s("to"));
		assertEquals("明天见", ZQMessage.fromString(sent.get(1).s("body")).getBody());
	}
}
