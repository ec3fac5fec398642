/*
 * Stand-in for the repackaged HTTP client library's UsernamePasswordCredentials: the served
 * Apache HttpClient's credentials of the same name.
 */
package ch.boye.httpclientandroidlib.auth;

public class UsernamePasswordCredentials extends org.apache.http.auth.UsernamePasswordCredentials {

    private static final long serialVersionUID = 1L;

    public UsernamePasswordCredentials(String userName, String password) {
        super(userName, password);
    }
}
