/*
 * Derives key bytes with PBKDF2-HMAC-SHA1. The two generate methods build a random 16- or 32-byte
 * key from a random long used as password and a time-plus-random string used as salt, and return a
 * fixed fallback array if derivation throws. get256BitEncryptionKey is deterministic: a given
 * string always yields the same AES key, since its salt and iteration count are constant.
 */
package com.zalrenex.maas360.android.utilities;

import com.zalrenex.maas360.util.Maas360Logger;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF2Util {
	/**
	 * Used only by the two generate methods; get256BitEncryptionKey uses 25000 iterations.
	 */
	private static final int ITERATION_COUNT = 1024;

	public static String TAG = PBKDF2Util.class.toString();

	/**
	 * Returned by generate256BitKey when derivation fails; 32 bytes match the 256-bit key length.
	 */
	private static final byte[] fallBack256EncKey = new byte[32];

	private static final byte[] fallBack128EncKey = new byte[16];

	/**
	 * Fixed salt for get256BitEncryptionKey, which keeps its output repeatable for the same input.
	 */
	private static final byte[] salt = new byte[32];

	private static String getRandomDelayedString() {

		final int min = 1;
		final int max = 8;
		SecureRandom random = new SecureRandom();
		// nextInt() may be negative, so freq ranges from -7 to 9; for example, -20 % 9 = -2 gives
		// freq = -1 and the loop below runs zero times.
		int freq = min + (random.nextInt() % (max + 1));
		long val = 0;
		for (int t = 0; t < freq * 1000; t++) {
			val = (val + t) % Integer.MAX_VALUE;
		}

		// The sum may overflow and wrap, which only changes the digits of the salt string.
		return Long.toString(System.currentTimeMillis() + random.nextLong());

	}

	public static byte[] generate128BitKey() {

		byte[] available128EncryptionKey;

		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			String encryptionKey = Long.toString(new SecureRandom().nextLong());
			String saltSeed = getRandomDelayedString();

			// Key length is in bits, so getEncoded returns 16 bytes here.
			KeySpec spec = new PBEKeySpec(encryptionKey.toCharArray(), saltSeed.getBytes(), ITERATION_COUNT, 128);
			SecretKey key = factory.generateSecret(spec);

			available128EncryptionKey = key.getEncoded();
		} catch (Exception e) {

			Maas360Logger.e(TAG, "Unexpected error", e);
			// Block catch in case of any exception and send the default
			// fallback 128 bit encryption key.
			available128EncryptionKey = fallBack128EncKey;
		}

		return available128EncryptionKey;
	}

	public static byte[] generate256BitKey() {

		byte[] available256EncryptionKey;

		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			String encryptionKey = Long.toString(new SecureRandom().nextLong());
			String saltSeed = getRandomDelayedString();

			KeySpec spec = new PBEKeySpec(encryptionKey.toCharArray(), saltSeed.getBytes(), ITERATION_COUNT, 256);
			SecretKey key = factory.generateSecret(spec);

			available256EncryptionKey = key.getEncoded();
		} catch (Exception e) {

			Maas360Logger.e(TAG, "Unexpected error", e);
			// Block catch in case of any exception and send the default
			// fallback 256 bit encryption key.
			available256EncryptionKey = fallBack256EncKey;
		}

		return available256EncryptionKey;
	}

	/*
	 * Given a encryption key, it returns key usable to encrypt and decrypt
	 * content.
	 */
	public static Key get256BitEncryptionKey(String encryptionKey) throws Exception {
		SecretKeyFactory factory;
		factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		KeySpec spec = new PBEKeySpec(encryptionKey.toCharArray(), salt, 25000, 256);
		SecretKey tmp = factory.generateSecret(spec);
		return new SecretKeySpec(tmp.getEncoded(), "AES");
	}

}
