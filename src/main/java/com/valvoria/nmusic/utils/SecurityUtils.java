package com.valvoria.nmusic.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits, for example "" gives
	 * "d41d8cd98f00b204e9800998ecf8427e". Returns null when MD5 is not available.
	 */
	public static final String md5(String a_text) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(a_text.getBytes("UTF-8"));
			final StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
