/*
 * Static helpers: an HTTP client, string encryption to hex and back with one fixed key, an MD5 hex
 * digest, a timestamp at GMT+7, and a SHA-1 over the app's signing certificates, with toHex
 * producing every hex output.
 */
package com.mt.platform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class Util {
	private static final byte[] KEY = "mt-platform-key!".getBytes(StandardCharsets.UTF_8);
	private static final String CIPHER = "AES/ECB/PKCS5Padding";

	public static HttpClient getNewHttpClient() {
		return HttpClients.createSystem();
	}

	/**
	 * The result is lowercase hex of the ciphertext, two characters per byte, which is the form
	 * decrypt takes back.
	 */
	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String hex) throws Exception {
		// Reads the hex two digits at a time; an odd-length input silently drops its last digit,
		// and a non-hex pair throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	public static String get_MD5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Returns "" instead of throwing when the digest cannot be made.
			return "";
		}
	}

	public static String GetGMT7datetimeAsString() {
		// Fourteen digits, year down to second, always at the fixed GMT+7 offset whatever the
		// device's own zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		return format.format(new Date());
	}

	/** The app's signing certificate as a hex SHA-1 digest. */
	public static String dapetinkunci(Context context) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Every signature feeds the same digest, so an app with several certificates yields
			// one combined hash; any failure along the way yields "".
			for (Signature signature : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
				md.update(signature.toByteArray());
			}
			return toHex(md.digest());
		} catch (Exception e) {
			return "";
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from sign-extending, so -1 prints as "ff"
			// rather than eight digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
