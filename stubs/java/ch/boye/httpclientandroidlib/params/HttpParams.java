/*
 * Stand-in for the repackaged HTTP client library's HttpParams: named client parameters, kept by
 * the served Apache HttpCore's BasicHttpParams.
 */
package ch.boye.httpclientandroidlib.params;

import org.apache.http.params.BasicHttpParams;

@SuppressWarnings("deprecation")
public class HttpParams extends BasicHttpParams {

    private static final long serialVersionUID = 1L;
}
