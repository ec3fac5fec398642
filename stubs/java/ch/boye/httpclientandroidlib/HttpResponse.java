/*
 * Stand-in for the repackaged HTTP client library's HttpResponse: the response of a request made
 * by the served Apache HttpClient, whose status line and entity it hands on.
 */
package ch.boye.httpclientandroidlib;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

public class HttpResponse {

    private final org.apache.http.HttpResponse mResponse;

    public HttpResponse(org.apache.http.HttpResponse response) {
        mResponse = response;
    }

    public StatusLine getStatusLine() {
        return mResponse.getStatusLine();
    }

    public HttpEntity getEntity() {
        return mResponse.getEntity();
    }
}
