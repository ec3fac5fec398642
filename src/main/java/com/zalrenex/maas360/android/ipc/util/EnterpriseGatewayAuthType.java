package com.zalrenex.maas360.android.ipc.util;

/**
 * How users authenticate to the enterprise gateway. MaaS360Policy sends its ordinal.
 */
public enum EnterpriseGatewayAuthType {
    AD, /* Directory account: user name, domain and password */
    PASSWORD /* User name and password, the domain comes from the context */
}
