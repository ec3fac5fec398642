/*
 * Stand-in for the gateway library's RoverLink: the one gateway client of the process. The local
 * proxy itself is not run; startRoverLink keeps the local port it is given, and the proxy is
 * reported at that port on this machine. It holds the gateway, the gateway policy and the handler
 * that hears of proxy failures.
 */
package com.roverapps.roverlink.roverlink;

import android.os.Handler;

public class RoverLink {

    private static final String PROXY_SERVER = "127.0.0.1";

    private static final RoverLink sRoverLink = new RoverLink();

    private static volatile int sProxyPort;

    private Handler mClientHandler;
    private RoverLinkGatewayInterface mGateway;
    private PolicyContent mPolicy;

    private RoverLink() {
    }

    public static void startRoverLink(String userAgent, int proxyPort, String provisioningUrl) {
        sProxyPort = proxyPort;
    }

    public static RoverLink getInstance() {
        return sRoverLink;
    }

    public static RoverLink getRoverLink() {
        return sRoverLink;
    }

    public static String getProxyServer() {
        return PROXY_SERVER;
    }

    public static int getProxyPort() {
        return sProxyPort;
    }

    public synchronized void setClientHandler(Handler clientHandler) {
        mClientHandler = clientHandler;
    }

    public synchronized void setRoverLinkGatewayInterface(RoverLinkGatewayInterface gateway) {
        mGateway = gateway;
    }

    public synchronized RoverLinkGatewayInterface getRoverLinkGatewayInterface() {
        return mGateway;
    }

    public synchronized void setPolicy(PolicyContent policy) {
        mPolicy = policy;
    }
}
