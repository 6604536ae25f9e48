/*
 * Round-trips numeric, Chinese-with-punctuation and empty text through DesCipher and requires
 * uppercase hex ciphertext.
 */
package cn.garrora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 评论内容和链接里的 id 加密后能原样解回，密文可直接放进 URL。
 */
public class DesCipherTest {

	@Test
	public void decryptRestoresWhatEncryptHid() throws Exception {
		for (String text : new String[] { "10086", "你好，明天见 :)", "" }) {
			String cipher = DesCipher.encrypt(text);
			// The + also requires a non-empty cipher for every input.
			assertTrue(cipher, cipher.matches("[0-9A-F]+"));
			assertEquals(text, DesCipher.decrypt(cipher));
		}
	}
}
