package com.zalrenex.maas360.android.dlpsdk.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.roverapps.roverlink.roverlink.RoverLink;
import com.roverapps.roverlink.roverlink.SiteInfo;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.EnterpriseGatewayAuthType;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.ipc.service.InitializeSDKMethod;
import com.zalrenex.maas360sdk.service.IEnterpriseGatewayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app's SDK connects to an enterprise gateway served here on 127.0.0.1 (site info and
 * policy behind basic authentication), with the access code from the agent's policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnterpriseGatewayServiceTest.GatewayApp.class)
public class EnterpriseGatewayServiceTest {

    private HttpServer mServer;
    private String mGateway;
    /**
     * Volatile because the server's threads read it while the test thread swaps in a blocking
     * policy.
     */
    private volatile String mPolicyBody = "{\"blocked\": false, \"wipe\": false}";

    @Before
    public void startGateway() throws IOException {
        // Port 0 lets the system pick a free port, and mGateway is built from the port actually
        // bound.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mGateway = "http://127.0.0.1:" + mServer.getAddress().getPort();
        BasicAuthenticator auth = new BasicAuthenticator("gateway") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return "alice".equals(user) && "secret".equals(password);
            }
        };
        // The site info lists one gateway, the /gw/ path of this same server, with the content
        // type SiteInfo expects.
        mServer.createContext("/siteinfo/", exchange -> respond(exchange,
                SiteInfo.classMimeType + "; charset=utf-8",
                "{\"gateways\": [\"" + mGateway + "/gw/\"]}")).setAuthenticator(auth);
        // Returns whatever policy body is current at request time, so the test can turn blocking
        // on between connects.
        mServer.createContext("/gw/policy", exchange -> respond(exchange, "application/json",
                mPolicyBody)).setAuthenticator(auth);
        mServer.start();
    }

    @After
    public void stopGateway() {
        // Stops at once; no requests are waited for.
        mServer.stop(0);
        for (String property : Arrays.asList("http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort")) {
            System.clearProperty(property);
        }
    }

    @Test
    public void connectPolicyAndDisconnect() throws Exception {
        GatewayApp app = (GatewayApp) RuntimeEnvironment.getApplication();
        // Agent state for this app: a context, a wipe status and a policy that carries mGateway.
        // The direct DLP connects below pass variants of mGateway in the same first-argument place
        // the proxy fills from the policy's access code.
        AgentState.put(new MaaS360Context(AgentInstaller.PACKAGE, "alice", null, false, true));
        AgentState.put(new MaaS360SelectiveWipeStatus(false, false, null));
        Set<String> none = Collections.emptySet();
        AgentState.put(new MaaS360Policy("gateway", 1, true, true, true, EnabledStatus.ENABLED, false,
                none, mGateway, EnterpriseGatewayAuthType.PASSWORD, false, false, false, false, false,
                false, none, none, false));
        AgentInstaller.deliver();
        // The first delivery reports AUTHENTICATION_FAILED and leaves the SDK inactive.
        assertEquals("AUTHENTICATION_FAILED", app.activationResults.get(0));
        assertFalse(MaaS360SDK.isSDKActivated());

        // Behind the agent's licence check: the SDK's start-up pull with a key-exchanged secret.
        final MaaS360RemoteService agent = MaaS360RemoteService.Stub.asInterface(app.agent);
        final String secret = AgentInstaller.sharedSecret(agent);
        final MaaS360SDKContextWrapper wrapper = MaaS360SDKContextWrapper.getSharedInstance(true);
        // An anonymous subclass with an instance initializer is a way to reach the protected
        // executeRemoteMethod directly with the exchanged secret.
        new InitializeSDKMethod() {
            {
                executeRemoteMethod(wrapper, secret, agent);
            }
        };
        assertTrue(MaaS360SDK.isSDKActivated());

        // The SDK hands out the proxy, which reads the access code from the activated policy.
        IEnterpriseGatewayService gateway = MaaS360SDK.getEnterpriseGatewayService();
        // Two CONNECTED states are expected: one for the connection and one after the gateway
        // policy allows the device.
        gateway.connect(null, "alice", "secret");
        // connected, then connected again once the gateway policy allows the device
        app.await(EnterpriseGatewayServiceState.STATE_CONNECTED,
                EnterpriseGatewayServiceState.STATE_CONNECTED);
        String port = String.valueOf(RoverLink.getProxyPort());
        assertTrue(RoverLink.getProxyPort() > 0);
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals(port, System.getProperty("http.proxyPort"));
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        assertEquals(port, System.getProperty("https.proxyPort"));

        gateway.disconnect();
        app.await(EnterpriseGatewayServiceState.STATE_DISCONNECTED);
        // Disconnecting clears the proxy properties again.
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("https.proxyPort"));

        // a site endpoint whose host name holds a hyphen
        MaaS360DLPSDK.getInstance().getEnterpriseGatewayService()
                .connect(mGateway.replace("127.0.0.1", "gateway-site.test"), null, "alice", "secret");
        // A host name with a hyphen still connects, heard as two CONNECTED states as before.
        app.await(EnterpriseGatewayServiceState.STATE_CONNECTED,
                EnterpriseGatewayServiceState.STATE_CONNECTED);
        gateway.disconnect();
        app.await(EnterpriseGatewayServiceState.STATE_DISCONNECTED);

        // refused credentials (401) and an unknown access code (404) are both auth failures
        gateway.connect(null, "alice", "wrong");
        // The server refuses the wrong password with 401, heard as one FAILED_AUTH with no
        // CONNECTED before it.
        app.await(EnterpriseGatewayServiceState.STATE_FAILED_AUTH);
        // No context serves /unknown, so the server answers 404, which is also reported as
        // FAILED_AUTH.
        MaaS360DLPSDK.getInstance().getEnterpriseGatewayService()
                .connect(mGateway + "/unknown", null, "alice", "secret");
        app.await(EnterpriseGatewayServiceState.STATE_FAILED_AUTH);

        // With the blocking policy, the connection is made first and then fails as blocked once
        // the policy has been read, and the proxy properties are cleared again.
        mPolicyBody = "{\"blocked\": true}";
        gateway.connect(null, "alice", "secret");
        app.await(EnterpriseGatewayServiceState.STATE_CONNECTED,
                EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED);
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("http.proxyPort"));
    }

    private static void respond(HttpExchange exchange, String contentType, String body)
            throws IOException {
        // The UTF-8 byte count, not the character count, is sent as the response length.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The kiosk app on a device with the agent, recording the gateway states its SDK listener hears. */
    public static class GatewayApp extends KioskHostApplication {

        /**
         * Copy-on-write because the listener may add states from another thread while await reads
         * the list.
         */
        final List<EnterpriseGatewayServiceState> states = new CopyOnWriteArrayList<>();
        /**
         * How many recorded states earlier awaits have already consumed.
         */
        private int mSeen;

        @Override
        public void onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState state) {
            // Recorded before the kiosk app handles the state, so its own handling cannot keep the
            // state from being heard.
            states.add(state);
            super.onEnterpriseGatewayStateUpdated(state);
        }

        /** Lets the main looper run until the next states have been heard, and checks them. */
        void await(EnterpriseGatewayServiceState... expected) throws InterruptedException {
            // Gives up after 20 s, so a missing state fails the assert instead of hanging.
            long end = System.currentTimeMillis() + 20000;
            while (states.size() < mSeen + expected.length && System.currentTimeMillis() < end) {
                // Idles the main looper so callbacks posted to it can run; the sleep lets the
                // network threads make progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Bounded by the list size, so after a timeout the shorter list is compared and the
            // failure shows what was heard.
            List<EnterpriseGatewayServiceState> heard = new ArrayList<>(
                    states.subList(mSeen, Math.min(states.size(), mSeen + expected.length)));
            // Advances by the expected count even after a shortfall, so the next await starts
            // after these states.
            mSeen += expected.length;
            assertEquals(Arrays.asList(expected), heard);
        }
    }
}
