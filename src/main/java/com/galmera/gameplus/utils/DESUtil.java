package com.galmera.gameplus.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES of request bodies: DESede/ECB/PKCS5Padding with the key's UTF-8 bytes cut or zero-padded
 * to 24 bytes; the cipher text is Base64 (no line breaks).
 */
public class DESUtil {

	public static String des3encrypt(String data, String key) throws Exception {
		byte[] keyBytes = new byte[24];
		byte[] raw = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
