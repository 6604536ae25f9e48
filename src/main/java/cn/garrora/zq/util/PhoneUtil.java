/*
 * Splits a comma-separated phone string into its numbers and picks out the first one.
 */
package cn.garrora.zq.util;

import android.text.TextUtils;

/**
 * 名片上的电话：多个号码以 "," 分隔
 */
public class PhoneUtil {

	/** 拆成各个号码；没有电话时为 null */
	public static String[] splitPhones(String phones) {
		return TextUtils.isEmpty(phones) ? null : phones.split(",");
	}

	/** 第一个号码；没有时为 "" */
	public static String getFirstPhone(String phones) {
		String[] list = splitPhones(phones);
		// split drops trailing empty strings, so "," gives a zero-length array and "" is returned,
		// while ",123" gives an empty first item.
		return list == null || list.length == 0 ? "" : list[0];
	}
}
