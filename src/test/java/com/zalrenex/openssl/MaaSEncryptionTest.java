/*
 * Encrypts a fixed pseudo-random 80-byte buffer with the native AES-256 CBC and ECB wrappers. Each
 * result is checked against the JDK's Cipher run with the same key and IV, and the native output
 * is decrypted back to the input.
 */
package com.zalrenex.openssl;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The natives load into Robolectric's sandbox, as for every other test of the project.
@RunWith(RobolectricTestRunner.class)
public class MaaSEncryptionTest {

    // CBC and ECB round trips, whole or chunked, match AES done by the JDK
    @Test
    public void roundTripsMatchTheJdksAes() throws Exception {
        // A fixed seed gives the same data, key and IV on every run, so a failure can be replayed.
        Random random = new Random(7);
        // Five whole 16-byte blocks, so NoPadding on both sides leaves nothing to pad.
        byte[] data = new byte[5 * 16];
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        random.nextBytes(data);
        random.nextBytes(key);
        random.nextBytes(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] expected = cbc.doFinal(data);
        byte[] encrypted = new byte[data.length];
        MaaSCbcEncryption.doEncrypt(data, key, iv, encrypted);
        assertArrayEquals(expected, encrypted);
        byte[] chunked = new byte[data.length];
        // The overload with the two extra counts must give, byte for byte, what the whole-buffer
        // call gave.
        MaaSCbcEncryption.doEncrypt(data, 5, 2, key, iv, chunked);
        assertArrayEquals(expected, chunked);
        byte[] decrypted = new byte[data.length];
        MaaSCbcEncryption.doDecrypt(encrypted, key, iv, decrypted);
        assertArrayEquals(data, decrypted);

        Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
        ecb.init(Cipher.ENCRYPT_MODE, keySpec);
        expected = ecb.doFinal(data);
        // Reuses the CBC output buffer; the ECB result overwrites it before decryption.
        MaaSEcbEncryption.doEncrypt(data, 5, 3, key, encrypted);
        assertArrayEquals(expected, encrypted);
        MaaSEcbEncryption.doDecrypt(encrypted, key, decrypted);
        assertArrayEquals(data, decrypted);
    }
}
