/*
 * Declares native encrypt and decrypt routines that take a source, block counts, a key, an IV and
 * a caller-supplied destination array. Thin static wrappers forward to them, and the short
 * overloads fill in the block arguments.
 */
package com.zalrenex.openssl;

import org.apache.commons.lang3.StringUtils;

public class MaaSCbcEncryption {

	static {
		// The library is loaded only when this property is unset or empty; otherwise the native
		// methods throw UnsatisfiedLinkError unless the library was loaded before their first
		// call.
		String maas360CryptoLoadPath = System.getProperty("maas360CryptoLoadPath");
		if(StringUtils.isEmpty(maas360CryptoLoadPath)) {
			System.loadLibrary("maascrypto");
		}
	}

	public static native void encrypt(byte[] src, int blocksToAllocate, int blocksPassedPerChunk, byte[] key, byte[] iv, byte[] dest);
	public static native void decrypt(byte[] src, int blocksToAllocate, int blocksPassedPerChunk, byte[] key, byte[] iv, byte[] dest);

	public static void doEncrypt(byte[] src, int blocksToAllocate, int blocksPassedPerChunk, byte[] key, byte[] iv, byte[] dest) {
		encrypt(src, blocksToAllocate, blocksPassedPerChunk, key, iv, dest);
	}

	public static void doEncrypt(byte[] src, byte[] key, byte[] iv, byte[] dest) {
		// Passes 0 for blocksToAllocate and src.length for blocksPassedPerChunk; a null src throws
		// NullPointerException here, before any native call.
		encrypt(src, 0, src.length, key, iv, dest);
	}

	public static void doDecrypt(byte[] src, int blocksToAllocate, int blocksPassedPerChunk, byte[] key, byte[] iv, byte[] dest) {
		decrypt(src, blocksToAllocate, blocksPassedPerChunk, key, iv, dest);
	}

	public static void doDecrypt(byte[] src, byte[] key, byte[] iv, byte[] dest) {
		decrypt(src, 0, src.length, key, iv, dest);
	}
}
