package cn.garrora.zq.ui.account;

import android.database.Cursor;

import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.db.CardManager;

import org.robolectric.RuntimeEnvironment;

/** Test helper for the account screens: the card that the SDK keeps on the phone for a user. */
public final class MyCard {

	private MyCard() {
	}

	/** The stored card of the uid (table a01), or null when none is stored. */
	public static VcardBean stored(String uid) {
		try (Cursor row = CardManager.getInstance().query(RuntimeEnvironment.getApplication(), "a0101", uid, null)) {
			if (!row.moveToFirst()) {
				return null;
			}
			VcardBean card = new VcardBean();
			card.serVcardBeanByCusor(row);
			return card;
		}
	}
}
