/*
 * Checks sharing a link with a friend from the share menu. The choose-friend screen opens with a
 * share type and the link as its BEAN extra. A single tap on the first friend must finish the
 * screen, leave a text message holding the link in that friend's chat conversation, and show a
 * toast that names him.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.Screens;
import cn.garrora.zq.common.ShareType;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 分享给好友（分享菜单进入）：点一个好友，分享的链接作为聊天消息发给他，提示已分享
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseFriendActivityShareTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sharesALinkWithAFriend() throws Exception {
		String[] uids = ChooseFriendActivityTest.friends(backend.server, "13800000181");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ChooseFriendActivity.class.getName())
				.putExtra("SHARE_TYPE", ShareType.SHARE_MAKE_MONEY).putExtra("BEAN", "http://www.example.org/money");
		ChooseFriendActivity screen = Screens.open(intent);
		ChooseFriendActivityTest.tap(screen, 0);

		// isFinishing is checked right after the tap with no idling, so the tap itself must finish
		// the screen.
		assertTrue(screen.isFinishing());
		// The chat conversation is keyed by the friend's thirduid from the server record, not by
		// his app uid.
		String amy = backend.server.users.get(uids[0]).s("thirduid");
		EMMessage sent = EMChatManager.getInstance().getConversation(amy).getLastMessage();
		assertEquals(amy, sent.getTo());
		assertEquals("http://www.example.org/money", ((TextMessageBody) sent.getBody()).getMessage());
		// The expected toast joins "已分享给" with the nickname Amy, and it is polled because it may
		// appear later.
		assertTrue(Screens.idleUntil(() -> "已分享给Amy".equals(ShadowToast.getTextOfLatestToast())));
	}
}
