package com.dalvitec.support.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.mine.setting.RealNameActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 实名认证界面点身份证正面，弹出“从相册选择 / 拍照”；点“从相册选择”时界面收到序号 0，打开相册。
 */
@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

	@Test
	public void clickedButtonIndexReachesTheScreen() {
		Context context = RuntimeEnvironment.getApplication();
		UserAccount account = UserAccount.loadForUid(context, "1001");
		account.setUid("1001");
		account.setLogin(true);
		account.persist(context);
		account.saveAsCurrent(context);
		RealNameActivity activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();

		activity.findViewById(R.id.idCardFaceImg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("actionSheet"));
		ArrayList<View> buttons = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(buttons,
				activity.getString(R.string.select_photo), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, buttons.size());
		buttons.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, started.getAction());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("actionSheet"));
	}
}
