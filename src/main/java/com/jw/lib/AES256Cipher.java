/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and turns the result into Base64 with no
 * line breaks, and reverses both steps. Each direction builds a fresh cipher from the key string
 * through getCipher, so encoding and decoding need the same key string.
 */
package com.jw.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
	public static String AES_Encode(String str, String key) throws Exception {
		byte[] out = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(str.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String AES_Decode(String str, String key) throws Exception {
		byte[] out = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(str, Base64.NO_WRAP));
		return new String(out, StandardCharsets.UTF_8);
	}

	// the key's 32 bytes are the AES-256 key, its first 16 the IV
	private static Cipher getCipher(int mode, String key) throws Exception {
		// Key length is counted in UTF-8 bytes: 32 ASCII characters select AES-256. A length AES
		// does not accept makes init throw, and fewer than 16 bytes leaves too little for the IV.
		byte[] keyData = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(keyData, 0, 16));
		return cipher;
	}
}
