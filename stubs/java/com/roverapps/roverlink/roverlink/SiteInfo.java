/*
 * Stand-in for the gateway library's SiteInfo: the description of a site that the gateway returns
 * for an access code, a JSON body of type classMimeType, e.g.
 * {"gateways": ["http://gateway.example:8080/"]}, listing the site's gateway URIs.
 */
package com.roverapps.roverlink.roverlink;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SiteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String classMimeType = "application/x-gateway-siteinfo+json";

    private final ArrayList<URI> mGateways = new ArrayList<URI>();

    /**
     * Reads the body to its end. A body that is not such JSON, or lists no gateway, is refused.
     */
    public SiteInfo(InputStream in) throws IOException, RLException {
        Body body;
        try {
            body = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Body.class);
        } catch (JsonParseException e) {
            throw new RLException("Malformed site info: " + e.getMessage());
        } finally {
            in.close();
        }
        if (body == null || body.gateways == null || body.gateways.isEmpty()) {
            throw new RLException("Site info lists no gateway");
        }
        for (String gateway : body.gateways) {
            try {
                mGateways.add(new URI(gateway));
            } catch (URISyntaxException e) {
                throw new RLException("Malformed gateway URI in site info: " + gateway);
            }
        }
    }

    List<URI> getGateways() {
        return mGateways;
    }

    private static class Body {
        List<String> gateways;
    }
}
