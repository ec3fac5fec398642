/*
 * Stand-in for the repackaged HTTP client library's HttpClient: a client whose parameters
 * (timeouts, default proxy) can be read and changed.
 */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.params.HttpParams;

public interface HttpClient {

    HttpParams getParams();
}
