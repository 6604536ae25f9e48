/*
 * Walks through another user's card page, opened with only a uid, so all of its data has to come
 * from the server. A profile, two tags and one photo are seeded on the server. The page is then
 * used to collect and uncollect, subscribe and unsubscribe from the top-right popup, share, block
 * messages, and open the introduction, photo wall and chat. Each effect is checked against the
 * server's records or the started intent. Finally the activity is cycled as if returning from the
 * chat, and the reload must not duplicate the tag and photo rows.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.ChatActivity;
import cn.garrora.zq.ui.mine.setting.ChooseFriendActivity;
import cn.garrora.zq.ui.photowall.PhotoWallActivity;
import cn.garrora.zq.widget.RichEditor;
import cn.garrora.zq.widget.SettingButton;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 别人的名片页（只带 UID 打开，本地没有这张名片）：资料、标签和照片行从服务器来；收藏再取消、订阅再取消、屏蔽，
 * 服务器都记下；分享、介绍、照片行和发消息打开对应的页面
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDataActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void showsAndActs() throws Exception {
		// The taglist value holds two comma-separated entries, which is why two tag rows are
		// awaited below.
		String other = Screens.signUp(backend.server, "13900200001", "secret01", "nickname", "小王", "company", "王记木工坊",
				"introduction", "做木工二十年", "taglist", "0|木工,0|油漆");
		backend.server.chat.addPhoto(other, "作品", "photo/a.jpg");
		String me = Screens.logInWithSdk(backend.server, "13900200002", "secret02");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoDataActivity.class).putExtra("UID", other);
		ActivityController<UserInfoDataActivity> screen = Robolectric.buildActivity(UserInfoDataActivity.class, intent).setup();
		UserInfoDataActivity card = screen.get();
		LinearLayout tags = card.findViewById(R.id.tabLayout);
		LinearLayout photos = card.findViewById(R.id.photoLayout);
		// Tags and photos load separately and asynchronously, so both counts are awaited before
		// any text on the page is read.
		assertTrue(Screens.idleUntil(() -> tags.getChildCount() == 2 && photos.getChildCount() == 1));
		assertEquals("小王", ((TextView) card.findViewById(R.id.titleBarTitle)).getText().toString());
		assertEquals("王记木工坊", ((TextView) card.findViewById(R.id.companyTV)).getText().toString());
		assertEquals("木工 | ", ((TextView) tags.getChildAt(0).findViewById(R.id.tagTxt)).getText().toString());

		// 收藏，再取消
		TextView collect = card.findViewById(R.id.subscribeTV);
		assertEquals(card.getString(R.string.collect), collect.getText().toString());
		card.findViewById(R.id.collectLL).performClick();
		assertTrue(Screens.idleUntil(() -> collect.getText().toString().equals(card.getString(R.string.canncel_collect))));
		// The server's collection list is read directly, so the test proves the tap reached the
		// server and did more than change the label.
		assertEquals(other, backend.server.chat.cards(me).get(0).s("UID"));
		card.findViewById(R.id.collectLL).performClick();
		assertTrue(Screens.idleUntil(() -> collect.getText().toString().equals(card.getString(R.string.collect))));
		assertTrue(backend.server.chat.cards(me).isEmpty());

		// 右上菜单：订阅，再取消
		card.findViewById(R.id.titleRightImgBtn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView subscribe = menu.getContentView().findViewById(R.id.collectPopTxt);
		subscribe.performClick();
		// Checked right after the click without running the looper, unlike the collect toggle
		// above, where the label change is polled.
		assertTrue(backend.server.chat.subscribed(me, other));
		assertEquals(card.getString(R.string.unSubscribe), subscribe.getText().toString());
		subscribe.performClick();
		assertFalse(backend.server.chat.subscribed(me, other));
		assertEquals("已取消订阅", ShadowToast.getTextOfLatestToast());
		assertEquals(card.getString(R.string.subscribe), subscribe.getText().toString());

		// 分享给好友：带他加密 uid 的名片链接交给选好友页
		menu.getContentView().findViewById(R.id.sharePopTxt).performClick();
		// Lets the share chooser appear before its button is looked up by text.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> buttons = new ArrayList<View>();
		card.getWindow().getDecorView().findViewsWithText(buttons, card.getString(R.string.share_to_friends), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		Intent share = shadowOf(card).getNextStartedActivity();
		assertEquals(ChooseFriendActivity.class.getName(), share.getComponent().getClassName());
		// The shared link has to end with a uid query parameter holding the other user's uid
		// encrypted by DesCipher.
		assertTrue(share.getSerializableExtra("BEAN").toString().endsWith("?uid=" + DesCipher.encrypt(other)));

		// 屏蔽他的消息
		((SettingButton) card.findViewById(R.id.isOpenSetBt)).toggleCheck();
		assertTrue(Screens.idleUntil(() -> backend.server.chat.blocked(me, other)));

		// 介绍、照片墙、发消息
		card.findViewById(R.id.introductionTxt).performClick();
		UserIntroductionActivity introduction = Screens.next(card);
		RichEditor editor = introduction.findViewById(R.id.editor);
		shadowOf(editor).getWebViewClient().onPageFinished(editor, null); // 页面载入后执行排队的脚本
		assertTrue(shadowOf(editor).getLastLoadedUrl().contains("setHTML2('做木工二十年')"));
		photos.performClick();
		Intent wall = shadowOf(card).getNextStartedActivity();
		assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(other, wall.getStringExtra("UID"));
		card.findViewById(R.id.sendSubscribeMsgLL).performClick();
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getStringExtra("userto"));
		// On another user's card the bottom action bar must stay visible after the chat is opened.
		assertEquals(View.VISIBLE, card.findViewById(R.id.bottomLayout).getVisibility());

		// 从聊天回来，名片重新加载，标签和照片不重复
		screen.pause().stop().restart().resume(); // restart 里已有 onStart
		drain(); // 名片
		drain(); // 标签、照片
		// The counts are unchanged after both reloads, so reloading has to replace the tag and
		// photo rows rather than add to them.
		assertEquals(2, tags.getChildCount());
		assertEquals(1, photos.getChildCount());
	}

	/** Waits until the SDK's worker has run what was queued on it and the main looper has taken the results. */
	private static void drain() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// The marker task is queued behind the work already submitted, and the wait below ends
		// only once it has run and the looper has been idled.
		ZQXmppSDK.getInstance().getBackgroundService().execute(() -> done.set(true));
		assertTrue(Screens.idleUntil(done::get));
	}
}
