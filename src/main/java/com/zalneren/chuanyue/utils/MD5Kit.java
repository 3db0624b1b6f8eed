package com.zalneren.chuanyue.utils;

import java.security.MessageDigest;

public class MD5Kit {
	private MD5Kit() {
	}

	/**
	 * The MD5 of the UTF-8 text, as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
