package com.galmera.gameplus.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature sent as X-SIGNATURE: the MD5 of the exact parameter string followed by the
 * key, as 32 lower-case hex digits. A null key counts as empty.
 */
public class SignUtil {

	public static String sign(String key, String data) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((data + (key == null ? "" : key)).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
