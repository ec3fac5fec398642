package com.zalrenex.maas360.android.ipc.util;

/**
 * Reasons given to the app when the SDK is deactivated after a successful activation.
 */
public enum DeactivationReason {
    MAAS_UNINSTALLED, /* MaaS360 app removed from the device */
    REMOVED_MDM_CONTROL, /* Device management removed */
    CONTAINER_BLOCKED, /* Selective wipe blocks the container */
    SHARED_DEVICE_SIGNED_OUT /* user signed out of shared device */
}
