/*
 * Supplies the localized placeholder shown instead of copied text, and keeps the real clipboard
 * text, AES-encrypted and Base64-encoded, in a content provider at a fixed URI.
 * updateClipDataInMaaS encrypts and writes a "clipText" value; getClipDataFromMaaS reads the first
 * column of the first row and decrypts it. The key is shared static state set through
 * setBase64EncodedEncryptionKey. It must be set, and be the same key, before both writing and
 * reading, since with no key both directions yield an empty string.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MaaS360ClipboardUtils {

    private static final String TAG = MaaS360ClipboardUtils.class.getSimpleName();
    public static final String DEFAULT_BLOCKED_CLIPBOARD_MESSAGE = "This action is not allowed as per corporate policy.";
    /**
     * Keyed by the language code from Locale.getLanguage(). Several constants share a code (US and
     * UK are both "en", CHINESE and TRADITIONAL_CHINESE both "zh"), so later puts replace earlier
     * ones. For "zh" the value put last wins.
     */
    private static Map<String, String> blockedTextLocaleMap;
    /**
     * Base64 text of the raw AES key. While it is null or empty, encrypt and decrypt return an
     * empty string.
     */
    private static String encodedEncryptionKey;

    static {    	
        blockedTextLocaleMap = new HashMap<String, String>();
        blockedTextLocaleMap.put(Locale.US.getLanguage(), DEFAULT_BLOCKED_CLIPBOARD_MESSAGE);
        blockedTextLocaleMap.put(Locale.UK.getLanguage(), DEFAULT_BLOCKED_CLIPBOARD_MESSAGE);
        blockedTextLocaleMap.put(Locale.GERMAN.getLanguage(), "Gem\u00c3\u00a4\u00c3\u0178 Firmenregelsatz ist diese Aktion nicht zul\u00c3\u00a4ssig.");
        blockedTextLocaleMap.put(Locale.GERMANY.getLanguage(), "Gem\u00c3\u00a4\u00c3\u0178 Firmenregelsatz ist diese Aktion nicht zul\u00c3\u00a4ssig.");
        blockedTextLocaleMap.put(Locale.FRENCH.getLanguage(), "Cette action n'est pas autoris\u00c3\u00a9e par la politique de l'entreprise.");
        blockedTextLocaleMap.put(Locale.FRANCE.getLanguage(), "Cette action n'est pas autoris\u00c3\u00a9e par la politique de l'entreprise.");
        blockedTextLocaleMap.put(Locale.ITALIAN.getLanguage(), "Questa azione non \u00c3\u00a8 consentita in base alla policy aziendale.");
        blockedTextLocaleMap.put(Locale.ITALY.getLanguage(), "Questa azione non \u00c3\u00a8 consentita in base alla policy aziendale.");
        blockedTextLocaleMap.put(Locale.JAPANESE.getLanguage(), "\u00e3\ufffd\u201c\u00e3\ufffd\u00ae\u00e6\u201c\ufffd\u00e4\u00bd\u0153\u00e3\ufffd\u00af\u00e3\u20ac\ufffd\u00e7\u00a4\u00be\u00e5\u2020\u2026\u00e3\u0192\ufffd\u00e3\u0192\u00aa\u00e3\u201a\u00b7\u00e3\u0192\u00bc\u00e3\ufffd\u00ab\u00e3\u201a\u02c6\u00e3\u201a\u0160\u00e8\u00a8\u00b1\u00e5\ufffd\u00af\u00e3\ufffd\u2022\u00e3\u201a\u0152\u00e3\ufffd\u00be\u00e3\ufffd\u203a\u00e3\u201a\u201c\u00e3\u20ac\u201a");
        blockedTextLocaleMap.put(Locale.JAPAN.getLanguage(), "\u00e3\ufffd\u201c\u00e3\ufffd\u00ae\u00e6\u201c\ufffd\u00e4\u00bd\u0153\u00e3\ufffd\u00af\u00e3\u20ac\ufffd\u00e7\u00a4\u00be\u00e5\u2020\u2026\u00e3\u0192\ufffd\u00e3\u0192\u00aa\u00e3\u201a\u00b7\u00e3\u0192\u00bc\u00e3\ufffd\u00ab\u00e3\u201a\u02c6\u00e3\u201a\u0160\u00e8\u00a8\u00b1\u00e5\ufffd\u00af\u00e3\ufffd\u2022\u00e3\u201a\u0152\u00e3\ufffd\u00be\u00e3\ufffd\u203a\u00e3\u201a\u201c\u00e3\u20ac\u201a");
        blockedTextLocaleMap.put(Locale.KOREAN.getLanguage(), "\u00ec\ufffd\u00b4 \u00ec\u017e\u2018\u00ec\u2014\u2026\u00ec\ufffd\u20ac \u00ed\u0161\u0152\u00ec\u201a\u00ac \u00ec\u00a0\u2022\u00ec\u00b1\u2026\u00ec\u2014\ufffd \u00eb\u201d\u00b0\u00eb\ufffd\u00bc \u00ed\u2014\u02c6\u00ec\u0161\u00a9\u00eb\ufffd\u02dc\u00ec\u00a7\u20ac \u00ec\u2022\u0160\u00ec\u0160\u00b5\u00eb\u2039\u02c6\u00eb\u2039\u00a4.");
        blockedTextLocaleMap.put(Locale.KOREA.getLanguage(), "\u00ec\ufffd\u00b4 \u00ec\u017e\u2018\u00ec\u2014\u2026\u00ec\ufffd\u20ac \u00ed\u0161\u0152\u00ec\u201a\u00ac \u00ec\u00a0\u2022\u00ec\u00b1\u2026\u00ec\u2014\ufffd \u00eb\u201d\u00b0\u00eb\ufffd\u00bc \u00ed\u2014\u02c6\u00ec\u0161\u00a9\u00eb\ufffd\u02dc\u00ec\u00a7\u20ac \u00ec\u2022\u0160\u00ec\u0160\u00b5\u00eb\u2039\u02c6\u00eb\u2039\u00a4.");
        blockedTextLocaleMap.put(Locale.CHINESE.getLanguage(), "\u00e6\u0152\u2030\u00e5\u2026\u00ac\u00e5\ufffd\u00b8\u00e7\u00ad\u2013\u00e7\u2022\u00a5\u00e4\u00b8\ufffd\u00e5\u2026\ufffd\u00e8\u00ae\u00b8\u00e6\u00ad\u00a4\u00e6\u201c\ufffd\u00e4\u00bd\u0153\u00e3\u20ac\u201a");
        blockedTextLocaleMap.put(Locale.TRADITIONAL_CHINESE.getLanguage(), "\u00e6\u00a0\u00b9\u00e6\u201c\u0161\u00e5\u2026\u00ac\u00e5\ufffd\u00b8\u00e5\u017d\u0178\u00e5\u2030\u2021\u00ef\u00bc\u0152\u00e4\u00b8\ufffd\u00e5\u2026\ufffd\u00e8\u00a8\u00b1\u00e6\u00ad\u00a4\u00e5\u2039\u2022\u00e4\u00bd\u0153\u00e3\u20ac\u201a");
        
        blockedTextLocaleMap.put("nl","Deze bewerking is niet toegestaan volgens het bedrijfsbeleid.");
        blockedTextLocaleMap.put("pt","Esta a\u00c3\u00a7\u00c3\u00a3o n\u00c3\u00a3o \u00c3\u00a9 permitida de acordo com a pol\u00c3\u00adtica corporativa.");
        blockedTextLocaleMap.put("zh-rTW", "\u00e6\u00a0\u00b9\u00e6\u201c\u0161\u00e5\u2026\u00ac\u00e5\ufffd\u00b8\u00e5\u017d\u0178\u00e5\u2030\u2021\u00ef\u00bc\u0152\u00e4\u00b8\ufffd\u00e5\u2026\ufffd\u00e8\u00a8\u00b1\u00e6\u00ad\u00a4\u00e5\u2039\u2022\u00e4\u00bd\u0153\u00e3\u20ac\u201a");
        blockedTextLocaleMap.put("zh-rCN","\u00e6\u0152\u2030\u00e5\u2026\u00ac\u00e5\ufffd\u00b8\u00e7\u00ad\u2013\u00e7\u2022\u00a5\u00e4\u00b8\ufffd\u00e5\u2026\ufffd\u00e8\u00ae\u00b8\u00e6\u00ad\u00a4\u00e6\u201c\ufffd\u00e4\u00bd\u0153\u00e3\u20ac\u201a");
        blockedTextLocaleMap.put("zh", "\u00e6\u0152\u2030\u00e5\u2026\u00ac\u00e5\ufffd\u00b8\u00e7\u00ad\u2013\u00e7\u2022\u00a5\u00e4\u00b8\ufffd\u00e5\u2026\ufffd\u00e8\u00ae\u00b8\u00e6\u00ad\u00a4\u00e6\u201c\ufffd\u00e4\u00bd\u0153\u00e3\u20ac\u201a"); //Just Chinese, without country code
        blockedTextLocaleMap.put("es", "Esta acci\u00c3\u00b3n no est\u00c3\u00a1 permitida seg\u00c3\u00ban la pol\u00c3\u00adtica corporativa.");
    }

    public static String getClipboardBlockedText(Context context) {
    	// Only the language part of the default locale is used. For example, fr_CA looks up "fr".
    	// A language with no entry gives null, which TextUtils.isEmpty catches, and the English
    	// default is returned instead.
    	String resultString = blockedTextLocaleMap.get(Locale.getDefault().getLanguage());
    	if (TextUtils.isEmpty(resultString)) {
    		resultString = DEFAULT_BLOCKED_CLIPBOARD_MESSAGE;
    	}
    	
		return resultString;
    }

	/**
	 * Returns true without writing anything when clip is null. It returns false when the provider
	 * reports other than exactly one updated row or when encryption or the update throws.
	 */
	public static boolean updateClipDataInMaaS(Context context, String clip) {
		boolean clipSaved = true;
		if (clip != null) {
			try {
				clip = encrypt(clip);
		        ContentValues values = new ContentValues();
		        values.put("clipText", clip);
		        // Uses update with no selection and never inserts, so success depends on the
		        // provider answering with exactly one updated row.
		        int updatedRows = context.getContentResolver().update(Uri.parse("content://com.zalrenex.maas360.android.clipboard/"), values, null, null);
		        if (updatedRows != 1) {
		            Maas360Logger.w(TAG, "Error while updating maas clipboard");
		            clipSaved = false;
		        }
			} catch (Exception e) {
				clipSaved = false;
				Maas360Logger.e(TAG, "Error while updating maas clipboard", e);
			}
		}
		return clipSaved;
	}

	/**
	 * Returns "" when there is no cursor, no row or an empty first column. It also returns "" when
	 * the query or decryption throws, for example because the key differs from the one used to
	 * encrypt. The cursor is closed on every path.
	 */
	public static String getClipDataFromMaaS(Context context) {
		String clipData = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Uri.parse("content://com.zalrenex.maas360.android.clipboard/"),
					null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					if (!TextUtils.isEmpty(cursor.getString(0))) {
						clipData = decrypt(cursor.getString(0));
					} else {
						clipData = "";
					}
				}
			}
		} catch (Exception e) {
			Maas360Logger.e(TAG, "Error while getting from clipboard", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return clipData;
	}
	
	public static void setBase64EncodedEncryptionKey(String key){
		// Once decoded, the key must be 16, 24 or 32 bytes for AES. Any other length makes
		// Cipher.init throw, and the callers catch that.
		encodedEncryptionKey = key;
	}
	
	
	/**
	 * This method will encrypt the passed string based on the key
	 * @param strToEncrypt input for method
	 * @return encrypted string, or an empty string when no key is set
	 * @throws Exception
	 */
	private static String encrypt(String strToEncrypt) throws Exception {
		
		String encryptedStr = "";
		if(TextUtils.isEmpty(encodedEncryptionKey)){
			return encryptedStr;
		}
		
		// The key is decoded on every call, so a new key takes effect on the next encrypt or
		// decrypt.
		byte[] decodedKey = Base64.decode(encodedEncryptionKey.getBytes(), Base64.DEFAULT);
		SecretKeySpec skeySpec = new SecretKeySpec(decodedKey, "AES");
		// ECB with PKCS5 padding uses no IV, so the key alone is enough to decrypt what is stored.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// Padding rounds up to whole 16-byte blocks. For example, 5 bytes become 16, and 16 bytes
		// become 32 because a full padding block is added.
		byte[] encryptedValue = cipher.doFinal(strToEncrypt.getBytes());
		// Base64.DEFAULT inserts line breaks in long output; Base64.decode with the same flag
		// accepts them when reading back.
		encryptedStr = Base64.encodeToString(encryptedValue, Base64.DEFAULT);

		return encryptedStr;
	}

	/**
	 * This method will decrypt the passed string based on the key
	 * @param encodedEncryptedString input for method
	 * @return decrypted string, or an empty string when no key is set
	 * @throws Exception
	 */
	private static String decrypt(String encodedEncryptedString) throws Exception {
		String decryptedValue = "";
		if (TextUtils.isEmpty(encodedEncryptionKey)) {
			return decryptedValue;
		}

		// Reverses encrypt step by step: Base64 decode, AES decrypt with the same key and mode,
		// then turn the bytes back into a String with the platform default charset, as encrypt
		// used.
		byte[] encryptedData = Base64.decode(encodedEncryptedString.getBytes(), Base64.DEFAULT);
		byte[] decodedKey = Base64.decode(encodedEncryptionKey.getBytes(), Base64.DEFAULT);
		SecretKeySpec skeySpec = new SecretKeySpec(decodedKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decryptedData = cipher.doFinal(encryptedData);
		decryptedValue = new String(decryptedData);

		return decryptedValue;
	}
}
