/*
 * Stand-in for the repackaged HTTP client library's HttpHost: a host and port, held as the served
 * Apache HttpClient's HttpHost.
 */
package ch.boye.httpclientandroidlib;

public final class HttpHost {

    private final org.apache.http.HttpHost mHost;

    public HttpHost(String hostname, int port) {
        mHost = new org.apache.http.HttpHost(hostname, port);
    }
}
