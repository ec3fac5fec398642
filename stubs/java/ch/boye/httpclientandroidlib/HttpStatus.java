/*
 * Stand-in for the repackaged HTTP client library's HttpStatus: the status codes, as compile-time
 * constants taken from the served Apache HttpCore.
 */
package ch.boye.httpclientandroidlib;

public interface HttpStatus {

    int SC_UNAUTHORIZED = org.apache.http.HttpStatus.SC_UNAUTHORIZED;
    int SC_FORBIDDEN = org.apache.http.HttpStatus.SC_FORBIDDEN;
    int SC_NOT_FOUND = org.apache.http.HttpStatus.SC_NOT_FOUND;
    int SC_REQUEST_TIMEOUT = org.apache.http.HttpStatus.SC_REQUEST_TIMEOUT;
}
