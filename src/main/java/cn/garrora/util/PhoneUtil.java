/*
 * Accepts exactly 11 digits where a 1 is followed by 3 to 9. Null fails, and isPhoneNumber gives
 * the same answer.
 */
package cn.garrora.util;

import java.util.regex.Pattern;

/**
 * 手机号校验（注册、登录、找回密码）
 */
public class PhoneUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobile(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static boolean isPhoneNumber(String phone) {
		return isMobile(phone);
	}
}
