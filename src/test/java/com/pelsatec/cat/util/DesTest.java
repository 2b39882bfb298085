/*
 * Checks that Des round-trips text, including nesting, where a value encrypted twice comes back
 * after two decrypts. Decrypting text that was never encrypted must throw, which is what lets
 * HttpUtil keep such a body as it is.
 */
package com.pelsatec.cat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** 接口加解密：往返一致；明文（如网络出错时伪造的 JSON）解密必须抛异常，HttpUtil 才会保留原文 */
public class DesTest {
	private final Des des = new Des("DES_KEY_PLACEHOLDER");

	@Test
	public void roundTripIncludingDoubleEncryptedPassword() throws Exception {
		String plain = "{\"userPassword\":\"1\",\"name\":\"张三\"}";
		String cipher = des.encrypt(plain);
		assertNotEquals(plain, cipher);
		assertEquals(plain, des.decrypt(cipher));
		// Encrypting twice and then decrypting twice must give the original back.
		assertEquals("1", des.decrypt(des.decrypt(des.encrypt(des.encrypt("1")))));
	}

	@Test
	public void plainTextIsRefused() {
		try {
			// This is a plain error JSON of the kind built when the network fails. decrypt must
			// throw for it, and fail is reached only if it does not.
			des.decrypt("{'Header':{'operTag':9999,'operDesc':'网络连接出错','method':api_public_login}}");
			fail("plain text must not decrypt");
		} catch (Exception expected) {
		}
	}
}
