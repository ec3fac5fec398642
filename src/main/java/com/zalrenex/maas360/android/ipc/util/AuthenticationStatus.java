package com.zalrenex.maas360.android.ipc.util;

/**
 * This enum is used to return the result of Authetication status to client
 * applications after authentication is done.
 * 
 */
public enum AuthenticationStatus {
    MAAS_NOT_INSTALLED, /* MaaS360 app not installed on this device. */
    MAAS_NOT_INITIALIZED, /* MaaS360 SDK library not initialized */
    MAAS_NOT_ENROLLED, /* MaaS360 app on device is not enrolled */
    UNABLE_TO_CONNECT_MAAS, /* Problem connecting to MaaS360 service */
    INVALID_SDK_VERSION, /*
                          * The SDK version being used is not supported
                          */
    AUTHENTICATION_FAILED, /* Authentication failed */
    AUTHENTICATION_SUCCESSFUL, /* Authentication successful */
    AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED, /*
                                                    * Authentication successful,
                                                    * but key exchange must be
                                                    * performed.
                                                    */
    MAAS_CONTAINER_BLOCKED, /* Container blocked */
    CONNECTION_NOT_PERMITTED, /* Connection not permitted */
    UNKNOWN_ERROR, /* An unknown error occurred */
    SDK_NOT_ACTIVATED, /* SDK not yet activated. Retry Activation. */
    SHARED_USER_NOT_SIGNED_IN, /* user not signed in on a shared device */
    UNSUPPORTED_MAAS_VERSION, /*Version not supported*/
    WORKPLACE_SDK_INTEGRATION_NOT_ENABLED, /* Workplace SDK integration is not enabled */
    POLICY_NOT_AVAILABLE /* Policy is not available */
}
