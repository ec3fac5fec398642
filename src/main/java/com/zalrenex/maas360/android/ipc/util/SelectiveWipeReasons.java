package com.zalrenex.maas360.android.ipc.util;

/**
 * SelectiveWipeReasons<br>
 * <br>
 * Reasons that are possible for a selective wipe.
 * 
 */
public enum SelectiveWipeReasons {
    ADMIN_ACTION, /* Selective wipe requested by the admin */
    MDM_OOC, /* Device has gone out of management */
    PERSONA_OOC,  /* Device out of compliance with the persona policy */
    TIMEBOMB, /* Timebomb has expired */
    WRONG_PIN, /* User has entered wrong pin */
    MAAS_NOT_INSTALLED, /* MDM app not installed */
    DEACTIVATED_MAAS,
    AUTH_FAILED, /* Authentication failed */
    SHARED_DEVICE_SIGNED_OUT, /* user signed out of shared device */
    UNSUPPORTED_MAAS_VERSION, /*Version not supported*/
    INVALID_SDK_VERSION
}
