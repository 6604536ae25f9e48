/*
 * Covers the long-press menu on chat messages. One received text and one sent text are placed in
 * the conversation. The pick helper long-presses a bubble, opens the ContextMenuActivity that
 * starts, clicks an item, and feeds the menu's result back into the chat. Copy must put the
 * received text on the clipboard, and delete must remove only the sent message from both the
 * conversation and the list.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.garrora.zq.Screens;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * 聊天里长按消息出菜单：“复制”把文字放进剪贴板，“删除”把消息从会话和聊天里删掉
 */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Long-presses the message showing the text, picks the menu item, and hands the choice back to the chat. */
	private static void pick(ChatActivity chat, String message, String item) throws Exception {
		((View) ChatActivityTest.bubbleText(chat, message).getParent()).performLongClick();
		// Peeking leaves the menu intent queued, so Screens.next can open it and receiveResult can
		// later match the same intent.
		ShadowActivity shadow = shadowOf(chat);
		Intent menuIntent = shadow.peekNextStartedActivityForResult().intent;
		ContextMenuActivity menu = Screens.next(chat);
		ChatActivityTest.clickText(menu, item);
		assertEquals(true, menu.isFinishing());
		// The chat acts on the chosen item only once this result reaches its onActivityResult
		// through the original menu intent.
		shadow.receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
	}

	@Test
	public void copiesAndDeletesMessages() throws Exception {
		String friend = Screens.signUp(backend.server, "13900000081", "pw", "nickname", "阿明");
		String uid = Screens.logIn(backend.server, "13800000081", "secret81");
		// The message is received before the chat opens, so it is already in the conversation when
		// the chat's list is first filled.
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceiveMessage(friend, uid, new TextMessageBody("我的地址是中山路8号")));
		ChatActivity chat = ChatActivityTest.openChat(friend);
		ChatActivityTest.send(chat, "收到，谢谢");

		pick(chat, "我的地址是中山路8号", "复制");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("我的地址是中山路8号", clipboard.getText().toString());

		pick(chat, "收到，谢谢", "删除");
		EMConversation conversation = EMChatManager.getInstance().getConversation(friend);
		// One message remains and it is the received one, so delete removed only the long-pressed
		// sent message.
		assertEquals(1, conversation.getAllMsgCount());
		assertEquals("我的地址是中山路8号", ((TextMessageBody) conversation.getLastMessage().getBody()).getMessage());
		assertNull(ChatActivityTest.bubbleText(chat, "收到，谢谢"));
	}
}
