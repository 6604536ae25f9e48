/*
 * Signs up an owner and another user, logs in a third, and opens the owner's wall as a visitor.
 * Edit and delete must be hidden. The other user is added as a card of the logged-in user.
 * Forwarding through the menu opens the card list with one entry, and tapping it must send one
 * IMAGE message from me to the other user. It must also add one OSS object and finish the card
 * screen.
 */
package cn.garrora.zq.ui.photowall;

import static cn.garrora.zq.ui.photo.PhotoWallActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardTab;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;
import cn.garrora.zq.ui.vcard.SelectVcardActivity;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 照片墙大图（X）：在名片页打开别人的照片墙，把他的一张照片转发给名片夹里的另一个人，那人收到这张图片
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallListActivityForwardTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void photoIsForwardedToACard() throws Exception {
		String owner = Screens.signUp(backend.server, "13900250008", "secret08");
		// The extra name and value pair gives this user the nickname "小林".
		String other = Screens.signUp(backend.server, "13900250005", "secret05", "nickname", "小林");
		// Passing owner seeds the photo on the owner's wall and opens it as a visitor.
		PhotoWallListActivity list = PhotoWallListActivityTest.firstOfWall(backend, "13900250004", owner, "山");
		assertEquals(View.GONE, PhotoWallListActivityTest.bar(list, R.id.editImageView).getVisibility()); // 别人的照片不能改、删
		assertEquals(View.GONE, PhotoWallListActivityTest.bar(list, R.id.deleteImageView).getVisibility());
		// The SDK's user id is the sender expected on the message.
		String me = ZQXmppSDK.getInstance().getUserId();
		// The card is added while holding the server's monitor.
		synchronized (backend.server) {
			backend.server.chat.addCard(me, other);
		}
		VcardTab.storeCollected(1);
		// Counts stored objects before forwarding, so exactly one new upload can be checked.
		int stored = backend.server.objects.size();

		list.findViewById(R.id.titleRightImgBtn).performClick();
		// One looper step lets the menu sheet appear.
		runUntil(() -> true);
		MyProfileActivityTest.tapSheet(list, R.string.str_menu_retweet);
		SelectVcardActivity select = Screens.next(list);
		ListView cards = ((PullToRefreshListView) select.findViewById(R.id.vcardLv)).getRefreshableView();
		// Only the one card added above is listed.
		assertTrue(runUntil(() -> cards.getAdapter().getCount() == 1));
		cards.performItemClick(cards.getChildAt(0), 0, 0);

		List<Rec> sent = backend.server.chat.messages;
		// Polls until the message reaches the fake chat.
		assertTrue(Screens.idleUntil(() -> sent.size() == 1));
		assertEquals(me, sent.get(0).s("from"));
		assertEquals(other, sent.get(0).s("to"));
		ZQMessage image = ZQMessage.fromString(sent.get(0).s("body"));
		assertEquals(ZQMessage.MsgType.IMAGE, image.getType());
		// "50" matches the 50-pixel picture written by photo().
		assertEquals("50", image.getParams().get("width"));
		// Forwarding stores the image as one new object.
		assertEquals(stored + 1, backend.server.objects.size());
		assertTrue(select.isFinishing());
	}
}
