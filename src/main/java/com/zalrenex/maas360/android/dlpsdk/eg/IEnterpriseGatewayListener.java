package com.zalrenex.maas360.android.dlpsdk.eg;

/**
 * Set on EnterpriseGatewayService to hear each new gateway state. It is called after the proxy
 * settings for the new state are applied.
 */
public interface IEnterpriseGatewayListener {

    void onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState newState);
}
