/*
 * Encrypts UTF-8 text with DES in ECB mode with PKCS5 padding, and writes each ciphertext byte as
 * two uppercase hex digits. Decryption reverses these steps. Each call builds a new Cipher from
 * the fixed key constant.
 */
package cn.garrora.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密：评论内容、身份证号以及二维码、分享链接里的 id。
 * 密文为大写十六进制，可直接放进 URL。
 */
public class DesCipher {

	private static final String KEY = "zqcircle";

	public static String encrypt(String text) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format(Locale.US, "%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static String decrypt(String text) throws Exception {
		// Reads the hex two characters at a time. An odd trailing character is dropped by the
		// halving.
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec takes the first 8 bytes of the key bytes.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}
}
