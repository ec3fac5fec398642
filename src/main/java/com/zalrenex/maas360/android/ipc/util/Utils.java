/*
 * Shared helpers for the SDK's inter-app messaging. They AES-encrypt payloads to Base64 text and
 * back, package an IMaaS360Parcelable with its class name for transport, and build and parse
 * broadcast intents that carry an Event as its ordinal. They also generate random keys and
 * classify AuthenticationStatus and Event values. Senders use writeToParcel or the
 * broadcast-intent builders, and receivers reverse them with decryptParcelData and getEvent.
 */
package com.zalrenex.maas360.android.ipc.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    public static final String MAAS360_BROADCAST_ACTION = "MAAS360_BROADCAST_ACTION";
    public static final String MAAS360_REMOTE_BROADCAST_ACTION = "com.zalrenex.maas360sdk.ipc.service.REMOTE_MAAS_INTENT";
    /**
     * Extra name shared by both intent builders and getEvent; changing it on one side breaks
     * decoding on the other.
     */
    private static final String MAAS360_BROADCAST_EVENT = "MAAS360_BROADCAST_EVENT";

    private static final String loggerName = Utils.class.getSimpleName();
    
    public static final int IPC_LIB_VERSION_500 = 500;
    public static final int IPC_LIB_VERSION = 510;
    
    /*
     * Function to encrypt data using passed 'payloadtoEncrypt' and secret 'key'
     */
    public static String encryptParcelData(String key, byte[] payloadtoEncrypt) {
        // The string key becomes bytes in the platform default charset, and that byte length must
        // be a valid AES key size (16, 24 or 32), or the overload below logs and returns null.
        return encryptParcelData(key.getBytes(), payloadtoEncrypt);
    }

    /*
     * Function to encrypt data using passed 'payloadtoEncrypt' and secret 'key'
     */
    public static String encryptParcelData(byte[] key, byte[] payloadtoEncrypt) {
        String returnVal = null;
        try {
            SecretKey secretKey = new SecretKeySpec(key, "AES");

            // The plain "AES" transformation takes the provider's default mode and padding;
            // decryptParcelData requests the same name, so the two match under one provider.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] encryptedData = cipher.doFinal(payloadtoEncrypt);
            // Base64.DEFAULT may insert line breaks; decryptParcelData decodes with the same flag.
            returnVal = Base64.encodeToString(encryptedData, Base64.DEFAULT);

        }
        catch (Exception e) {
            // Every failure yields null, so callers must check for null rather than catch an
            // exception.
            Maas360Logger.e(loggerName, "Error in encryption", e);
        }

        return returnVal;
    }

    /*
     * Function to decrypt data using passed 'encryptedPayload' and secret 'key'
     */
    public static byte[] decryptParcelData(byte[] key, String encryptedPayload) throws BadPaddingException {
        byte[] decryptedData = null;
        try {
            
            SecretKey secretKey = new SecretKeySpec(key, "AES");

            byte[] encBytes = Base64.decode(encryptedPayload, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            decryptedData = cipher.doFinal(encBytes);
            
        }
        catch (BadPaddingException e)
        {
        	// Rethrown so callers can tell undecryptable data (wrong key or altered bytes) from
        	// other errors, which only log and return null.
        	Maas360Logger.e(loggerName, "Data corrupted", e);
        	throw e;
        }
        catch (Exception e) {
            Maas360Logger.e(loggerName, "Error in decryption", e);
        }
        
        return decryptedData;
    }

    public static byte[] decryptParcelData(String key, String encryptedPayload) throws BadPaddingException {
        return decryptParcelData(key.getBytes(), encryptedPayload);
    }
    
    /*
     * Function to get a secured string for sending the IMaaS360Parcelable.
     */
    public static String[] writeToParcel(String key, IMaaS360Parcelable payload) {
        String[] returnArr = null;
        // A null payload or a null or empty key returns null instead of an array.
        if (payload != null && !TextUtils.isEmpty(key)) {

            returnArr = new String[2];
            // Index 1 holds the encrypted payload and index 0 the encrypted fully qualified class
            // name of the payload, both under the same key. Either entry is null if its encryption
            // fails.
            returnArr[1] = encryptParcelData(key, payload.writeToString());
            returnArr[0] = encryptParcelData(key, payload.getClass().getName().getBytes());
        }
        return returnArr;
    }

    public static String getBase64EncodedOrDecodedString(String payload, boolean encode) {

        String strReturnVal = "";

        // Null or empty input returns "" whether encoding or decoding.
        if (TextUtils.isEmpty(payload)) {
            return strReturnVal;
        }

        if (encode) {
            // Both directions convert with the platform default charset.
            strReturnVal = new String(Base64.encode(payload.getBytes(), Base64.DEFAULT));
        }
        else {
            strReturnVal = new String(Base64.decode(payload.getBytes(), Base64.DEFAULT));
        }

        return strReturnVal;

    }
    
    public static String getRandom64BitKey(){
        SecureRandom random = new SecureRandom();
        // BigInteger(32, random) is uniform in 0 to 2^32-1; its hex form has 1 to 8 characters
        // with no leading zeros, for example 0x3fa gives "3fa".
        String randKey = new BigInteger(32, random).toString(16);
        
        if(randKey.getBytes().length<8){
            // Each pass appends one hex digit (BigInteger(4) is 0 to 15), so the loop stops at
            // exactly 8 characters: "3fa" gets five more digits. The result is always 8 ASCII
            // bytes.
            while(randKey.getBytes().length<8){
                randKey = randKey.concat(new BigInteger(4, random).toString(16));
            }
        }
        
        return randKey;
    }

    

    public static Intent getBroadcastIntent(Event event) {
        Intent i = new Intent();
        i.setAction(Utils.MAAS360_BROADCAST_ACTION);
        // Only the ordinal travels, so sender and receiver need the same Event constant order.
        i.putExtra(MAAS360_BROADCAST_EVENT, event.ordinal());

        return i;
    }
    
    public static Intent getRemoteBroadcastIntent(Event event) {
        Intent i = new Intent();
        i.setAction(Utils.MAAS360_REMOTE_BROADCAST_ACTION);
        i.putExtra(MAAS360_BROADCAST_EVENT, event.ordinal());

        return i;
    }

    public static Event getEvent(Intent i) {        
        Event e = null;
        
        // Either action is accepted, so local and remote broadcasts decode the same way.
        if (MAAS360_BROADCAST_ACTION.equals(i.getAction()) || MAAS360_REMOTE_BROADCAST_ACTION.equals(i.getAction())) {
            // The -1 default marks a missing extra. It, and any ordinal past the last Event
            // constant, is logged and gives null.
            int ordinal = i.getIntExtra(MAAS360_BROADCAST_EVENT, -1);
            if ((ordinal < 0) || (ordinal >= Event.values().length)) {
                Maas360Logger.e(loggerName, "Received unknown event extra " + ordinal);
            } else {
                e = Event.values()[ordinal];
            }

        } else {
            Maas360Logger.e(loggerName, "Received unknown action " + i.getAction());
        }

        return e;
    }

    public static boolean shouldRetrySDKActivation(AuthenticationStatus authStatus) {
        // These four statuses are treated as transient. All others, such as AUTHENTICATION_FAILED
        // or MAAS_NOT_ENROLLED, and null, return false.
        return authStatus == AuthenticationStatus.MAAS_NOT_INITIALIZED
                || authStatus == AuthenticationStatus.UNABLE_TO_CONNECT_MAAS
                || authStatus == AuthenticationStatus.SDK_NOT_ACTIVATED
                || authStatus == AuthenticationStatus.UNKNOWN_ERROR;

    }
    
  
    // Update this function if there are any other event that indicate device wipe
    public static boolean isAWipeEvent(Event event){
        // Only these three events count as wipes; every other event and null give false.
        if ((event == Event.REMOVE_MDM_CONTROL) || (event == Event.SELECTIVE_WIPE_STATUS_CHANGE)
                || (event == Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public static boolean isBlockingAuthStatus(AuthenticationStatus authStatus) {
        
        // These three statuses share no member with the retry set in shouldRetrySDKActivation, so
        // no status is both blocking and retryable.
        if ((authStatus == AuthenticationStatus.MAAS_NOT_ENROLLED)
                || (authStatus == AuthenticationStatus.SHARED_USER_NOT_SIGNED_IN)
                || (authStatus == AuthenticationStatus.MAAS_CONTAINER_BLOCKED)) {
            return true;
        }
        else {
            return false;
        }
    }
}
