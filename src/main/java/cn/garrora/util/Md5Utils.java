/*
 * Hashes UTF-8 text with MD5 into 32 lowercase hex characters, two per digest byte, high nibble
 * first.
 */
package cn.garrora.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，输出 32 位小写十六进制（登录、注册、改密码时的密码）
 */
public class Md5Utils {

	public static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so any failure is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
