/*
 * Signs request parameters by joining them in key order, optionally appending the logged-in user's
 * uid and password, then the app key, and taking the MD5 hex of the result.
 */
package cn.garrora.util;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import cn.garrora.zq.common.UserAccount;

import net.tsz.afinal.http.AjaxParams;

/**
 * 请求签名：按键名排序的全部参数，加上（需要时）当前登录用户的 uid 与密码，再加应用密钥，取 MD5。
 * 签名须最后放入，参数 sign 本身不参与签名。
 */
public class RequestSigner {

	private static final String APP_KEY = "zq_android";

	public static String sign(Context context, AjaxParams params, boolean withUser) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap orders keys, so b=2 and a=1 become a=1&b=2& whatever order they were added
		// in.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params.getUrlParams()).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		if (withUser) {
			UserAccount account = UserAccount.getCurrent(context);
			// With no logged-in account, the user part is left out even when withUser is true.
			if (account != null) {
				sb.append(account.getUid()).append(account.getPassword());
			}
		}
		return Md5Utils.md5Hex(sb.append(APP_KEY).toString());
	}
}
