/*
 * Checks that text typed but not sent in a chat is kept when leaving and is back in the input box
 * when the same chat is reopened, with no message sent in between.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import cn.garrora.zq.Screens;

import com.easemob.chat.EMChatManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 聊天草稿：没发出去的文字在返回时存下，再进同一个聊天时还在输入框里
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityDraftTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void unsentTextComesBack() throws Exception {
		String friend = Screens.signUp(backend.server, "13900000161", "pw", "nickname", "阿明");
		Screens.logIn(backend.server, "13800000161", "secret161");
		ChatActivity chat = ChatActivityTest.openChat(friend);
		// The text is only typed, never sent, so the back press is the only step that can keep it.
		ChatActivityTest.find(chat.getWindow().getDecorView(), EditText.class).setText("明天的事再说");
		chat.onBackPressed();
		assertEquals(true, chat.isFinishing());
		// Zero messages in the conversation shows the back press stored the text without sending
		// it.
		assertEquals(0, EMChatManager.getInstance().getConversation(friend).getAllMsgCount());

		ChatActivity again = ChatActivityTest.openChat(friend);
		assertEquals("明天的事再说", ChatActivityTest.find(again.getWindow().getDecorView(), EditText.class).getText().toString());
	}
}
