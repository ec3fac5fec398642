/*
 * Keeps a per-package map of secrets in default shared preferences as a single entry. The map is
 * serialized to JSON with Gson, encrypted by Utils.encryptParcelData under the key from
 * CommonEncryptionKey, and stored as Base64 text under PREF_KEY. setSharedSecret decrypts,
 * updates, re-encrypts and commits. getSharedSecret decrypts and looks up one package, and
 * deleteAll drops the whole entry, clearing every package at once.
 */
package com.zalrenex.maas360.android.ipc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;

/**
 * SharedInterAppSecret is used to store client secrets that are used for mutual authentication between two apps. 
 * It stores the shared keys in encrypted format inside default shared preferences.
 * 
 */
public class SharedInterAppSecret {

    /**
     * One preference key holds the whole encrypted map; every package's secret lives in it.
     */
    private static final String PREF_KEY = "MaaS360SDKInterAppSecret";
    private static final String TAG = SharedInterAppSecret.class.getSimpleName();
    /*
     * Map would contain {calling_app:secret} pair.
     */

    public static void setSharedSecret(Context context, String packagename, String secret) throws BadPaddingException {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String encryptedSharedSecretString = sharedPreferences.getString(PREF_KEY, null);
        Map<String, String> secretMap;

        // No stored data yet, so the update starts from an empty map.
        if (TextUtils.isEmpty(encryptedSharedSecretString)) {
            Maas360Logger.i(TAG, "Set call. Empty key map in SDK, set new key.");
            secretMap = new HashMap<String, String>();
        }
        else {
            byte[] sharedSecretByteArray;
            try {
                sharedSecretByteArray = Utils.decryptParcelData(CommonEncryptionKey.getEncryptionKey(), encryptedSharedSecretString);
            }
            catch (BadPaddingException e1) {
                // Rethrown so that stored data which cannot be decrypted is not silently replaced
                // by a map holding only the new secret.
                Maas360Logger.e(TAG, "Corrupted data.");
                throw e1;
            }
            // Gson rebuilds a generic Map from the JSON; entries were written as strings, so the
            // values come back as strings.
            secretMap = new Gson().fromJson(new String(sharedSecretByteArray), Map.class);
        }

        // Replaces any earlier secret for the same package name.
        secretMap.put(packagename, secret);
        String value = new Gson().toJson(secretMap);
        String encryptedValue = Utils.encryptParcelData(CommonEncryptionKey.getEncryptionKey(), value.getBytes());

        editor.putString(PREF_KEY, encryptedValue);
        // commit writes synchronously, so the new secret is persisted when this method returns.
        editor.commit();
    }

    public static void deleteAll(Context context) {
        Maas360Logger.i(TAG, "Deleting all keys from SDK.");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PREF_KEY);
        editor.commit();
    }

    public static String getSharedSecret(Context context, String packagename) {
        String sharedSecret = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String encryptedSharedSecretPref = sharedPreferences.getString(PREF_KEY, null);

        if (TextUtils.isEmpty(encryptedSharedSecretPref)) {
            Maas360Logger.i(TAG, "Get call. Empty shared secret");
        }
        else {
            Map<String, String> secretMap;

            byte[] sharedSecretByteArray;
            try {
                sharedSecretByteArray = Utils.decryptParcelData(CommonEncryptionKey.getEncryptionKey(), encryptedSharedSecretPref);
            }
            catch (BadPaddingException e1) {
                Maas360Logger.e(TAG, "Corrupted data.");
                // Unlike setSharedSecret, stored data that cannot be decrypted yields null here
                // rather than an exception.
                return sharedSecret;
            }

            secretMap = new Gson().fromJson(new String(sharedSecretByteArray), Map.class);
            // Null when the package has no entry.
            sharedSecret = secretMap.get(packagename);
        }

        return sharedSecret;
    }
}
