package com.zalrenex.maas360.android.utilities;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.util.Maas360Logger;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption Helper Class
 */
public class Encryptionhelper {

    /** The private static final hex string. */
    private static final String HEX = "0123456789ABCDEF";

    /** The Constant TAG. */
    private static final String TAG = Encryptionhelper.class.getSimpleName();

    /** The AES algorithm name. */
    private static String AES = "AES";

    /**
     * Gets the encryption key from the native method.
     * 
     * @return the encryption key
     */
    public static native byte[] getEncryptionKey();

    static {
        System.loadLibrary("utilsHelper");
    }

    /**
     * Encrypt the String with the fixed encryption key for the phone.
     * 
     * @param cleartext The Text that needs to be encrypted.
     * @return The encrypted String with the clear text.
     */
    public static String encrypt(String cleartext) throws Exception {
        String encryptedData = "";
        if (IsStringNotEmpty(cleartext)) {
            byte[] result = encrypt(encKey, cleartext.getBytes());
            encryptedData = toHex(result);
        }
        return encryptedData;
    }

    /**
     * Encrypt the String with the encryption key provided.
     * 
     * @param cleartext The Text that needs to be encrypted.
     * @param encryptionKey The key with which the String needs to be encrypted.
     * @return The encrypted String with the clear text.
     */
    public static String encrypt(String cleartext, String encryptionKey) throws Exception {
        String encryptedData = "";
        if (IsStringNotEmpty(cleartext)) {
            byte[] result = encrypt(toByte(toHex(encryptionKey)), cleartext.getBytes());
            encryptedData = toHex(result);
        }
        return encryptedData;
    }

    /**
     * Encrypt the byte array with the encryption key provided.
     * 
     * @param clearBytes The byte array that needs to be encrypted
     * @param encryptionKey The key with which the String needs to be encrypted.
     * @return The encrypted byte array.
     */
    public static byte[] encrypt(byte[] clearBytes, String encryptionKey) throws Exception {
        byte[] encryptedBytes = new byte[1];
        if(clearBytes != null && clearBytes.length > 0) {
            encryptedBytes = encrypt(toByte(toHex(encryptionKey)), clearBytes);
        }
        return encryptedBytes;
    }

    /**
     * Decrypt the byte array with the provided encryption key.
     * 
     * @param encryptedBytes The byte array that needs to be decrypted.
     * @param encryptionKey The key with which the byte array needs to be decrypted.
     * @return The decrypted byte array.
     */
    public static byte[] decrypt(byte[] encryptedBytes, String encryptionKey) throws Exception {
        byte[] clearBytes = new byte[1];
        if (encryptedBytes != null && encryptedBytes.length > 0) {
            clearBytes = decrypt(toByte(toHex(encryptionKey)), encryptedBytes);
        }
        return clearBytes;
    }

    /**
     * Decrypt the encrypted String with the provided encryption key.
     * 
     * @param encrypted Encrypted String that needs to be decrypted.
     * @param encryptionKey The key with which the String needs to be encrypted.
     * @return The Decrypted String.
     */
    public static String decrypt(String encrypted, String encryptionKey) throws Exception {
        String decryptedData = "";
        if (IsStringNotEmpty(encrypted)) {
            byte[] enc = Encryptionhelper.toByte(encrypted);
            byte[] result = Encryptionhelper.decrypt(toByte(toHex(encryptionKey)), enc);
            decryptedData = new String(result);
        }
        return decryptedData;
    }

    /**
     * Decrypt the encrypted String with the provided encryption key.
     * 
     * @param encrypted Encrypted String that needs to be decrypted.
     * @param key The encryption byte array with which the String needs to be encrypted.
     * @return The Decrypted String.
     */
    public static String decrypt(String encrypted, byte[] key) throws Exception {
        String decryptedData = "";
        if (IsStringNotEmpty(encrypted)) {
            byte[] enc = Encryptionhelper.toByte(encrypted);
            byte[] result = Encryptionhelper.decrypt(key, enc);
            decryptedData = new String(result);
        }
        return decryptedData;
    }

    /**
     * Decrypt the encrypted String with the fixed encryption key for the phone.
     * 
     * @param encrypted Encrypted String that needs to be decrypted.
     * @return The Decrypted String.
     */
    public static String decrypt(String encrypted) throws Exception {
        String decryptedData = "";
        if (IsStringNotEmpty(encrypted)) {
            byte[] enc = Encryptionhelper.toByte(encrypted);
            byte[] result = Encryptionhelper.decrypt(encKey, enc);
            decryptedData = new String(result);
        }
        return decryptedData;
    }

    /**
     * Decrypt the encrypted String with the fixed encryption key for the phone.
     * 
     * @param encrypted Byte array that needs to be decrypted.
     * @return The Decrypted String.
     */
    public static String decrypt(byte[] encrypted) throws Exception {
        String decryptedData = "";
        if (encrypted != null && encrypted.length > 0) {

            byte[] result = Encryptionhelper.decrypt(encKey, encrypted);
            decryptedData = new String(result);
        }
        return decryptedData;
    }

    /**
     * Decrypts encrypted integration keys with the provided key using AES/CBC and a zero init vector.
     * 
     * @param encrypted Encrypted bytes that need to be decrypted.
     * @param encryptionKey The key with which the byte array needs to be decrypted.
     * @return The Decrypted String.
     */
    public static String decryptIntegrationKeys(byte[] encrypted, byte[] encryptionKey) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(encrypted));
    }

    /**
     * Encrypts byte array with the passed in raw key.
     * 
     * @param raw The raw AES key
     * @param clear The bytes to encrypt
     * @return The encrypted bytes
     */
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    /**
     * Decrypts byte array with the passed in raw key.
     * 
     * @param raw The raw AES key
     * @param encrypted The bytes to decrypt
     * @return The decrypted bytes
     */
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    private static final byte[] encKey = getEncryptionKey();
    private static final byte[] iv =
            { 0x61, 0x73, 0x64, 0x66, 0x67, 0x68, 0x6A, 0x6B, 0x6C, 0x6F, 0x69, 0x75, 0x79, 0x74, 0x72, 0x65 };

    public static String encryptUsingAESCBCPKCS7(String textToEncrypt, String encryptionKey,
            boolean bGenerateSecretKeyForInput) throws Exception {
        sEncKey = encryptionKey;
        return Base64.encodeToString(
                getCipher(Cipher.ENCRYPT_MODE, encryptionKey, bGenerateSecretKeyForInput).doFinal(
                        textToEncrypt.getBytes("UTF-8")), Base64.DEFAULT);
    }

    public static String decryptUsingAESCBCPKCS7(String encryptedString,
            String encryptionKey) throws Exception {
        byte[] encryptedBytes = Base64.decode(encryptedString, Base64.DEFAULT);
        return new String(getCipher(Cipher.DECRYPT_MODE, encryptionKey, true).doFinal(encryptedBytes));
    }
    
    private static Key sKey = null;

    private static String sEncKey = null;

    public static Cipher getCipher(int mode, String encryptionKey,
            boolean bGenerateSecretKeyForInput) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        if (bGenerateSecretKeyForInput || sKey == null) {
            sKey = PBKDF2Util.get256BitEncryptionKey(encryptionKey);
        }
        cipher.init(mode, sKey, new IvParameterSpec(iv));
        return cipher;
    }
    
    public static String getEncKey() {
        return sEncKey != null ? sEncKey : "";
    }

    /**
     * Convert string to hex string. <br/>
     * 
     * @param txt
     * @return The hex string obtained from the string
     */
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    /**
     * Convert hex string to string. <br/>
     * 
     * @param hex
     * @return The string obtained from the hex string
     */
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Convert hex string to byte array.
     * 
     * @param hexString
     * @return The bytes represented by the hex string
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /**
     * Convert byte array to hex string.
     * 
     * @param buf
     * @return The hex string, or an empty string if the array is null
     */
    public static String toHex(byte[] buf) {
        if (buf != null) {
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHex(result, buf[i]);
            }
            return result.toString();
        } else {
            return "";
        }
    }

    /**
     * Append hex.
     * 
     * @param sb the sb
     * @param b the b
     */
    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Checks if is string empty.
     * 
     * @param value the value
     * @return true, if is string empty
     */
    public static boolean IsStringEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Checks if is string not empty.
     * 
     * @param value the value
     * @return true, if is string not empty
     */
    public static boolean IsStringNotEmpty(String value) {
        return !(IsStringEmpty(value));
    }

    // TODO : Move all decryption inside this class
    // and avoid duplicate code below.
    /**
     * This is a generic API that uses AES to decrypt data in the input byte[] using the key specified in the input key.
     * 
     * @param input The input byte[] that needs to be decrypted
     * @param key The decryption key
     * @param iv The init vector to be used, if null no init vector is passed to the cipher
     * @return The decrypted input data
     */
    public static byte[] decryptWithAES(byte[] input, byte[] key, byte[] iv) throws Exception {
        return decryptWithAES(input, key, iv, AES);
    }

    /**
     * This is an extended version of the method to include a transformation that needs to be used
     * 
     * @param input The input byte[] that needs to be decrypted
     * @param key The decryption key
     * @param iv The init vector to be used
     * @param transforms A String value containing the padding types that needs to be used
     * @return The decrypted input data
     * @throws Exception
     */
    public static byte[] decryptWithAES(byte[] input, byte[] key, byte[] iv, String transforms) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(key, AES);
        Cipher c = Cipher.getInstance(transforms);
        if (iv == null) {
            c.init(Cipher.DECRYPT_MODE, skeySpec);
        } else {
            IvParameterSpec ivParam = new IvParameterSpec(iv);
            c.init(Cipher.DECRYPT_MODE, skeySpec, ivParam);
        }
        return c.doFinal(input);
    }

    /**
     * Generate a hash for the given input and a specified algorithm
     * 
     * @param str The message that needs to be hashed
     * @param algo The algorithm that needs to be used for hashing
     * @return The hashed byte[] corresponding to the input value
     */
    public static byte[] generateHash(String str, String algo) {
        byte[] bytechallenge = null;
        try {
            // Generate the hash of the challenge string.
            final byte[] bytesOfMessage = str.getBytes("UTF-8");
            final MessageDigest md = MessageDigest.getInstance(algo);
            bytechallenge = md.digest(bytesOfMessage);
        } catch (Exception e) {
            Maas360Logger.e(TAG, e);
        }
        return bytechallenge;
    }
}
