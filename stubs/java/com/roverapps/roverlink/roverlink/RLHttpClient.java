/*
 * Stand-in for the gateway library's RLHttpClient: the HTTP client it talks to the gateway with.
 * Each request is made by the served Apache HttpClient with the credentials set here (answering
 * the server's authentication challenge) and the connection and socket timeouts of its params.
 * It goes straight to the server, never through the JVM's proxy properties. Android carries an
 * old copy of Apache's SSL classes that the served HttpClient's own TLS factory cannot load with,
 * so TLS is layered here by the platform's SSLSocketFactory, checking the server's host name.
 */
package com.roverapps.roverlink.roverlink;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.params.HttpParams;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class RLHttpClient implements HttpClient {

    private static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    private static final String SOCKET_TIMEOUT = "http.socket.timeout";

    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return PlainConnectionSocketFactory.getSocketFactory().createSocket(context);
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
                throws IOException {
            Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(
                    connectTimeout, socket, host, remoteAddress, localAddress, context);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port,
                HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    };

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
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .register("https", TLS)
                                .build()))
                .setDefaultCredentialsProvider(mCredentialsProvider)
                .setDefaultRequestConfig(config)
                .build()
                .execute(request));
    }
}
