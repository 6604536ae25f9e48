package cn.garrora.zq.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.vcard.SelectVcardActivity;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helper of the X chat tests: the two accounts, the chat screen and what its list shows. */
public final class XmppChats {

	private XmppChats() {
	}

	/** Signs the other account up, then logs the phone in through the login screen with the SDK; returns {me, other}. */
	public static String[] pair(ZQServer server, String phone, String otherPhone) throws Exception {
		String other = Screens.signUp(server, otherPhone, "secret" + otherPhone.substring(9));
		String me = Screens.logInWithSdk(server, phone, "secret" + phone.substring(9));
		return new String[] { me, other };
	}

	/** Opens the chat with uid, as the conversation list does. */
	public static ChatActivity open(String uid) throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userto", uid));
	}

	/** Types the text and taps send. */
	public static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chatMsgEt)).append(text);
		chat.findViewById(R.id.chatSendBt).performClick();
	}

	/** Opens the tools panel with the button beside the emoji button and taps the tool with the text. */
	public static void tapTool(ChatActivity chat, int text) {
		View emoji = chat.findViewById(R.id.chatEmojiBt);
		ViewGroup bar = (ViewGroup) emoji.getParent();
		bar.getChildAt(bar.indexOfChild(emoji) + 1).performClick();
		ArrayList<View> found = new ArrayList<View>();
		chat.findViewById(R.id.chatToolsLL).findViewsWithText(found, chat.getString(text), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	/** The texts of the visible, shown text views of the view's tree (typed input left out). */
	public static List<String> shown(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText)) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The chat list's rows on screen. */
	public static ListView list(ChatActivity chat) {
		return (ListView) ((PullToRefreshListView) chat.findViewById(R.id.chatListview)).getRefreshableView();
	}

	/** The card list of SelectVcardActivity. */
	public static ListView cards(SelectVcardActivity select) {
		return (ListView) ((PullToRefreshListView) select.findViewById(R.id.vcardLv)).getRefreshableView();
	}

	/** Scrolls the chat list to its top and pulls it down by a finger, as for older messages. */
	public static void pullDown(ChatActivity chat) {
		list(chat).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View view = chat.findViewById(R.id.chatListview);
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 4f, step = 100 * chat.getResources().getDisplayMetrics().density;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, y + step * Math.min(i, 2), 0));
		}
	}

	/** Presses the view for 600 ms (the chat's long press) and taps the item of the menu that pops up. */
	public static void longPressAndTap(View view, int item) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
	}

	/** Waits until the chat list shows the text. */
	public static boolean showsText(ChatActivity chat, String text) throws InterruptedException {
		return Screens.idleUntil(() -> shown(list(chat)).contains(text));
	}
}
