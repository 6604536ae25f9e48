/*
 * Converts printable ASCII to full-width forms. Space becomes the ideographic space, and codes 33
 * to 126 shift by 65248, so 'A' (65) becomes 65313, the full-width A.
 */
package cn.garrora.util;

/**
 * 换行排版：把半角字符转成全角，避免 TextView 因数字、字母提前折行
 */
public class TextFormatter {

	public static String format(String text) {
		char[] c = text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	public static String formatAddress(String address) {
		return format(address);
	}
}
