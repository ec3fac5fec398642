/*
 * Stand-in for the gateway library's RoverLinkGatewayInterface: one gateway, as its site info
 * describes it, with the credentials it is used with. Its current URI is the first gateway the
 * site info lists.
 */
package com.roverapps.roverlink.roverlink;

import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;

import java.net.URI;

public class RoverLinkGatewayInterface {

    private SiteInfo mSiteInfo;
    private UsernamePasswordCredentials mCredentials;

    public void setSiteinfo(SiteInfo siteInfo) {
        mSiteInfo = siteInfo;
    }

    public void setGatewayCredentials(UsernamePasswordCredentials credentials) {
        mCredentials = credentials;
    }

    public URI getCurrentUri() {
        return mSiteInfo.getGateways().get(0);
    }
}
