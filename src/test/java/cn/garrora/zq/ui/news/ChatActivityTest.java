/*
 * Sends and receives a text message in a one-to-one chat. The file also holds the helpers the
 * other chat tests use: opening a chat by user id, finding the first view of a class in a view
 * tree, finding a message bubble by its text after forcing a layout, clicking a view by its text,
 * and typing and sending. The test checks the SDK conversation, the bubble in the list, the
 * cleared input box and the unread count after a reply arrives.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.Screens;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 聊天：输入文字按“发送”，消息发给对方并显示在聊天里；对方回的消息也显示出来
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The chat with the user, as the conversation list and the profile screens open it. */
	public static ChatActivity openChat(String userId) throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", userId)
				.putExtra("chatType", 1));
	}

	/** The first view of the class under the root, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> type) {
		// Searches depth-first: the root is tested before its children, and children are tested in
		// index order, so the first match found this way is returned.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text view showing the text among the rows of the chat's message list, or null. */
	public static TextView bubbleText(Activity chat, String text) {
		// findViewsWithText only sees rows the ListView has attached. The list is therefore
		// measured and laid out at 480x1600 first; without that pass no rows exist and nothing is
		// found.
		ListView list = find(chat.getWindow().getDecorView(), ListView.class);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		ArrayList<View> found = new ArrayList<View>();
		list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Returns the first match cast to TextView. A match of another view type would throw
		// ClassCastException.
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	/** Clicks the shown view with the text in the activity's window. */
	public static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so the first view
		// containing the text is clicked. If there is no match, get(0) throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	/** Types the text into the chat's input box and presses 发送. */
	public static void send(Activity chat, String text) {
		find(chat.getWindow().getDecorView(), EditText.class).setText(text);
		clickText(chat, "发送");
	}

	@Test
	public void sendsAndReceivesTextMessages() throws Exception {
		String friend = Screens.signUp(backend.server, "13900000071", "pw", "nickname", "阿明");
		String uid = Screens.logIn(backend.server, "13800000071", "secret71");
		ChatActivity chat = openChat(friend);

		send(chat, "晚上一起吃饭");
		EMConversation conversation = EMChatManager.getInstance().getConversation(friend);
		// Exactly one message means sending added the message once.
		assertEquals(1, conversation.getAllMsgCount());
		EMMessage sent = conversation.getLastMessage();
		assertEquals(uid, sent.getFrom());
		assertEquals(friend, sent.getTo());
		// status is read right after send returns, with no waiting, so SUCCESS must already be set
		// by then.
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals("晚上一起吃饭", ((TextMessageBody) sent.getBody()).getMessage());
		assertNotNull(bubbleText(chat, "晚上一起吃饭"));
		assertEquals("", find(chat.getWindow().getDecorView(), EditText.class).getText().toString());

		// Asserting the reply's absence first proves that the bubble found later comes from the
		// received message.
		assertNull(bubbleText(chat, "好啊，七点见"));
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceiveMessage(friend, uid, new TextMessageBody("好啊，七点见")));
		Screens.idleUntil(() -> bubbleText(chat, "好啊，七点见") != null);
		assertNotNull(bubbleText(chat, "好啊，七点见"));
		// Zero unread shows that a message arriving while the chat is open counts as read.
		assertEquals(0, conversation.getUnreadMsgCount());
	}
}
