package com.zalrenex.maas360.android.ipc.util;

import java.nio.charset.StandardCharsets;

/**
 * The fixed AES key that both ends of the IPC share before a shared secret exists. It encrypts
 * the authentication request and reply and the stored secrets, and it is the first part of every
 * shared secret, so it must stay 16 ASCII characters.
 */
public class CommonEncryptionKey {

    private static final String COMMON_KEY = "zRx-IpcCommon-K1";

    /**
     * @return a new copy of the 16 key bytes
     */
    public static byte[] getEncryptionKey() {
        return COMMON_KEY.getBytes(StandardCharsets.US_ASCII);
    }
}
