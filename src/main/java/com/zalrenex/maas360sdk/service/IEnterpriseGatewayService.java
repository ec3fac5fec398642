package com.zalrenex.maas360sdk.service;

/**
 * The enterprise gateway as the SDK hands it to apps through
 * MaaS360SDK.getEnterpriseGatewayService(). Each state change reaches the app through
 * IMaaS360SDKListener.onEnterpriseGatewayStateUpdated.
 */
public interface IEnterpriseGatewayService {

    /**
     * Connects to the gateway named by the access code of the current policy.
     *
     * @param domain
     *            domain of the user, optional
     * @param username
     *            Username of the user
     * @param password
     *            Password of the user
     */
    void connect(String domain, String username, String password);

    /**
     * Disconnects from the gateway.
     */
    void disconnect();
}
