/*
 * Sends a location from a chat. The attach menu starts LocationActivity for a result, a place is
 * tapped on the map, and the confirm button finishes it. The map's result is delivered back to the
 * chat by hand, and the chat's last message must then be a location message with the tapped
 * coordinates.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.map.RoamMapActivityTest;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * 聊天里发位置：从“位置”打开地图，移到一处点一下，选中得到的地点再点“发送”，对方收到这一点的位置消息
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityLocationTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sendsTheTappedPlace() throws Exception {
		String friend = Screens.signUp(backend.server, "13900000161", "pw", "nickname", "阿亮");
		Screens.logIn(backend.server, "13800000161", "secret161");
		ChatActivity chat = ChatActivityTest.openChat(friend);
		ChatActivityTest.clickText(chat, "+");
		ChatActivityTest.clickText(chat, chat.getString(R.string.attach_location));
		ShadowActivity shadow = shadowOf(chat);
		// The intent is peeked, not taken, so the same intent both opens the map and later matches
		// the result in receiveResult.
		Intent pick = shadow.peekNextStartedActivityForResult().intent;
		LocationActivity map = Screens.open(pick);

		RoamMapActivityTest.pickPlace(map, 30.5, 114.3);
		map.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(map.isFinishing());
		// receiveResult calls the chat's onActivityResult with the request code of the original
		// intent. Without this step the chat never learns the chosen place.
		shadow.receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		EMMessage sent = EMChatManager.getInstance().getConversation(friend).getLastMessage();
		assertEquals(EMMessage.Type.LOCATION, sent.getType());
		LocationMessageBody place = (LocationMessageBody) sent.getBody();
		// A tolerance of 1e-9 requires the tapped coordinates to arrive unchanged except for
		// floating-point rounding.
		assertEquals(30.5, place.getLatitude(), 1e-9);
		assertEquals(114.3, place.getLongitude(), 1e-9);
	}
}
