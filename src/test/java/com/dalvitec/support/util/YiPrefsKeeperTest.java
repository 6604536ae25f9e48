package com.dalvitec.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.garrora.zq.common.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * YiPrefsKeeper 把账号写进它自己的文件，再原样读回。
 */
@RunWith(RobolectricTestRunner.class)
public class YiPrefsKeeperTest {

	@Test
	public void accountWrittenToItsOwnFileIsReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		UserAccount account = UserAccount.loadForUid(context, "1001");
		account.setUid("1001");
		account.setUserName("张三");
		account.setLogin(true);
		account.persist(context);

		UserAccount reread = UserAccount.loadForUid(context, "1001");
		assertEquals("张三", reread.getUserName());
		assertTrue(reread.isLogin());
		UserAccount other = UserAccount.loadForUid(context, "1002");
		assertEquals("1002", other.getUid());
		assertNull(other.getUserName());
		assertFalse(other.isLogin());
	}
}
