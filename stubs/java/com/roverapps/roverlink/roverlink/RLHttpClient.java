/*
 * Stand-in for the gateway library's RLHttpClient: the HTTP client it talks to the gateway with.
 * Each request is made by the served Apache HttpClient with the credentials set here (answering
 * the server's authentication challenge) and the connection and socket timeouts of its params.
 * It goes straight to the server, never through the JVM's proxy properties.
 */
package com.roverapps.roverlink.roverlink;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.params.HttpParams;

import org.apache.http.auth.AuthScope;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

public class RLHttpClient implements HttpClient {

    private static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    private static final String SOCKET_TIMEOUT = "http.socket.timeout";

    private final HttpParams mParams = new HttpParams();
    private final CredentialsProvider mCredentialsProvider = new BasicCredentialsProvider();

    @Override
    public HttpParams getParams() {
        return mParams;
    }

    public void setCredentials(UsernamePasswordCredentials credentials) {
        mCredentialsProvider.setCredentials(AuthScope.ANY, credentials);
    }

    /**
     * The response body stays open for the caller to read.
     */
    public HttpResponse execute(HttpGet request) throws IOException {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(mParams.getIntParameter(CONNECTION_TIMEOUT, -1))
                .setSocketTimeout(mParams.getIntParameter(SOCKET_TIMEOUT, -1))
                .build();
        return new HttpResponse(HttpClients.custom()
                .setDefaultCredentialsProvider(mCredentialsProvider)
                .setDefaultRequestConfig(config)
                .build()
                .execute(request));
    }
}
