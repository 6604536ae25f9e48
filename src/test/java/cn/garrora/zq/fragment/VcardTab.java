package cn.garrora.zq.fragment;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.sdk.db.CardManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: shows VcardFragment, which nothing in the tree opens, in a plain FragmentActivity as its
 * host would, and reads its rows.
 */
public final class VcardTab {

	private VcardTab() {
	}

	/** The fragment, created and shown in a new host activity (its getActivity()). */
	public static VcardFragment open() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		VcardFragment fragment = new VcardFragment(host, (ZQApplication) RuntimeEnvironment.getApplication());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** The name that the row at the position shows. */
	public static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.nameTxt)).getText().toString();
	}

	/** Opens the card list, whose first load stores my collected cards on the phone (the card picker reads them there), and waits for the count. */
	public static void storeCollected(int count) throws InterruptedException {
		open();
		if (!Screens.idleUntil(() -> {
			try (Cursor stored = CardManager.getInstance().query(RuntimeEnvironment.getApplication(), "a0118", "1", null)) {
				return stored.getCount() == count;
			}
		})) {
			throw new AssertionError("the card list stored no " + count + " collected cards");
		}
	}
}
