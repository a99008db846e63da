/*
 * Date and hashing helpers: today's date as eight digits in the device time zone, and the MD5 of a
 * string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.fenvafen.dealsub.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	// 当天日期，如 20150513
	public static String getSystemDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	// 32 位小写 md5
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte, zero-padded: byte 10 gives 0a, so 16 bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
