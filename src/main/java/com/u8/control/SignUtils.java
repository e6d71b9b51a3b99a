package com.u8.control;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

	/** MD5 hex of appId, content, ext and openKey joined. */
	public static String getSign(String appId, String content, String ext, String openKey) {
		return md5(appId + content + ext + openKey);
	}

	/** The 16-character MD5 (hex characters 8 to 24) of text and openKey joined. */
	public static String getSign16(String text, String openKey) {
		return md5(text + openKey).substring(8, 24);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
