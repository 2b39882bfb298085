/*
 * Encrypts and decrypts strings with single DES in ECB mode with PKCS5 padding, using a key fixed
 * at construction. Text is handled as UTF-8 and ciphertext travels as standard Base64. encrypt
 * wraps cipher failures in an unchecked exception, while decrypt passes them to the caller.
 */
package com.pelsatec.cat.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据的 DES 加解密（DES/ECB/PKCS5Padding，密文为 Base64 文本）。
 * 密钥取 key 的 UTF-8 字节的前 8 位，不足补 0。
 */
public class Des {
	private final SecretKeySpec key;

	public Des(String key) {
		// Arrays.copyOf cuts or pads to exactly 8 bytes. A 3-byte key gains 5 zero bytes, and a
		// 12-byte key keeps only its first 8.
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}

	// 加密，返回 Base64 文本
	public String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			// Checked cipher errors become unchecked, so callers of encrypt need no try block.
			throw new IllegalStateException(e);
		}
	}

	// 解密；不是本密钥的密文时抛出异常
	public String decrypt(String cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Bad Base64 raises IllegalArgumentException, and a wrong key or corrupt data usually
		// fails the padding check in doFinal.
		return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
	}
}
