/*
 * Signs AjaxParams built from key-value pairs and compares the signatures. Reordered pairs must
 * match, while a changed value, a renamed key or an added pair must differ. The test then saves a
 * logged-in account as current and checks the user-bound signature.
 */
package cn.garrora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import cn.garrora.zq.common.UserAccount;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 签名随每个参数（键和值）变化，与放入顺序无关；要求用户凭据时随登录用户的密码变化。
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * kv alternates keys and values, so it needs an even length; an odd one throws on kv[i + 1].
	 */
	private String sign(boolean withUser, String... kv) {
		AjaxParams params = new AjaxParams();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return RequestSigner.sign(context, params, withUser);
	}

	@Test
	public void signatureDependsOnEveryParameterAndTheUser() {
		String base = sign(false, "uid", "7", "pversion", "1");
		assertEquals(base, sign(false, "pversion", "1", "uid", "7"));
		assertNotEquals(base, sign(false, "uid", "8", "pversion", "1"));
		assertNotEquals(base, sign(false, "uid", "7", "pversion", "2"));
		assertNotEquals(base, sign(false, "uid", "7", "version", "1"));
		assertNotEquals(base, sign(false, "uid", "7", "pversion", "1", "offset", "0"));

		UserAccount account = UserAccount.loadForUid(context, "7");
		account.setUid("7");
		account.setPassword(Md5Utils.md5Hex("secret"));
		account.setLogin(true);
		account.saveAsCurrent(context);
		String withUser = sign(true, "uid", "7", "pversion", "1");
		assertNotEquals(base, withUser);
		// The new password is set on the account object only, without another saveAsCurrent, yet
		// the signature still has to change.
		account.setPassword(Md5Utils.md5Hex("another"));
		assertNotEquals(withUser, sign(true, "uid", "7", "pversion", "1"));
	}
}
