package com.zalrenex.maas360.android.dlpsdk.eg;

/**
 * States of the enterprise gateway connection, as EnterpriseGatewayService reports them to its
 * listener.
 */
public enum EnterpriseGatewayServiceState {
    STATE_DISCONNECTED,
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_REQUEST_TIMED_OUT,
    STATE_FAILED_NO_CONNECTION,
    STATE_FAILED_AUTH,
    STATE_FAILED_BLOCKED
}
