/*
 * Stand-in for the repackaged HTTP client library's HttpGet: the served Apache HttpClient's GET
 * request.
 */
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends org.apache.http.client.methods.HttpGet {

    public HttpGet(String uri) {
        super(uri);
    }
}
