/*
 * String codes naming why SDK activation failed or access was withdrawn. Most constants hold text
 * identical to their own name, so a code received as a string can be matched by name. Every
 * constant of SelectiveWipeReasons and several of AuthenticationStatus have a same-named string
 * here. SDK_ALREADY_INITIALIZED and INIVALID_PARAMS break that pattern and hold readable messages.
 */
package com.zalrenex.maas360.android.ipc.util;

public class ActivationFailureReasons {
    public static final String SDK_ALREADY_INITIALIZED = "SDK already initialized";
    public static final String APP_NOT_WHITE_LISTED = "APP_NOT_WHITE_LISTED";
    public static final String MAAS_CONTAINER_BLOCKED = "MAAS_CONTAINER_BLOCKED";
    public static final String CONNECTION_NOT_PERMITTED = "CONNECTION_NOT_PERMITTED";
    public static final String MAAS_NOT_INSTALLED = "MAAS_NOT_INSTALLED";
    public static final String MAAS_NOT_ENROLLED = "MAAS_NOT_ENROLLED";
    public static final String INVALID_SDK_VERSION = "INVALID_SDK_VERSION";
    public static final String SDK_NOT_ACTIVATED = "SDK_NOT_ACTIVATED";
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
    public static final String MDM_OOC = "MDM_OOC";
    public static final String PERSONA_OOC = "PERSONA_OOC";
    public static final String TIMEBOMB = "TIMEBOMB";
    public static final String WRONG_PIN = "WRONG_PIN";
    public static final String SHARED_DEVICE_SIGNED_OUT = "SHARED_DEVICE_SIGNED_OUT";
    public static final String UNABLE_TO_CONNECT = "UNABLE_TO_CONNECT";
    public static final String AUTH_FAILED = "AUTH_FAILED";
    public static final String ADMIN_ACTION = "ADMIN_ACTION";
    public static final String DEACTIVATED_MAAS = "DEACTIVATED_MAAS";
    public static final String UNSUPPORTED_MAAS_VERSION = "UNSUPPORTED_MAAS_VERSION";
    public static final String WORKPLACE_SDK_NOT_ENABLED = "WORKPLACE_SDK_NOT_ENABLED";

    /**
     * The value is a sentence rather than the constant's name, so compare against this constant,
     * not against the text "INIVALID_PARAMS".
     */
    public static final String INIVALID_PARAMS = "Invalid parameters";
}
