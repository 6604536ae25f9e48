/*
 * Pairs two accounts, gives the peer a nickname on the server and opens the chat, whose title must
 * eventually show that nickname. The test types text, opens the emoji panel, taps its first face
 * and sends. The single server message must go from the logged-in account to the peer, with the
 * text followed by the face's bracketed code, and the list must show it.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 聊天：标题是对方的名字；输入文字，从表情面板点一个表情，发送；消息到了对方，聊天列表显示我发的这条（表情为图）
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sendsTextWithEmoji() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240001", "13900240002");
		backend.server.users.get(ids[1]).set("nickname", "阿杰");
		ChatActivity chat = XmppChats.open(ids[1]);
		// The title is waited for instead of read at once, because the nickname set on the server
		// reaches the screen only after a lookup.
		assertTrue(Screens.idleUntil(() -> "阿杰".equals(((TextView) chat.findViewById(R.id.titleBarTitle)).getText().toString())));

		((EditText) chat.findViewById(R.id.chatMsgEt)).append("你好");
		chat.findViewById(R.id.chatEmojiBt).performClick();
		// The main looper is idled after the panel opens, so the ViewPager has built its first
		// page of faces before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.chatViewpager)).getChildAt(0);
		// Face 0 on the first page is the one whose code the expected body ends with.
		faces.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(R.id.chatSendBt).performClick();

		List<Rec> sent = backend.server.chat.messages;
		assertTrue(Screens.idleUntil(() -> sent.size() == 1));
		assertEquals(ids[0], sent.get(0).s("from"));
		assertEquals(ids[1], sent.get(0).s("to"));
		assertEquals("你好[微笑]", ZQMessage.fromString(sent.get(0).s("body")).getBody());
		assertTrue(XmppChats.showsText(chat, "你好[微笑]"));
	}
}
