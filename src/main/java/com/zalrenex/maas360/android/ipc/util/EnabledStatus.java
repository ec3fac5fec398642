package com.zalrenex.maas360.android.ipc.util;

/**
 * State of a policy setting. Models send its ordinal.
 */
public enum EnabledStatus {
    ENABLED,
    DISABLED
}
