package com.zalrenex.maas360.android.utilities;

/**
 * How an app treats a server certificate it does not trust. MaaS360PIMAppConfig sends its
 * ordinal.
 */
public enum UntrustedCertHandlingConfig {
    ALLOW,
    PROMPT,
    BLOCK
}
