/*
 * Exercises the SDK's public calls from the test application against the agent that AgentInstaller
 * installs. AgentState sets what the agent holds, and AgentInstaller.deliver pushes pending
 * traffic through. listener and autoEnforce are dynamic proxies: the first records calls in heard
 * and lastArg, and the second answers true for the names in enforced. The agent's licence check
 * does not pass here, so activate installs state, calls initSDK and delivers the refusal, then
 * activateBehindLicenceCheck does the key exchange and the state pull by hand. tearDown
 * deactivates any SDK left activated, so the next test starts with none.
 */
package com.zalrenex.maas360sdk.ipc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.dlpsdk.IMaaS360SDKNotificationConfig;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsUploadInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.EnterpriseGatewayAuthType;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.ipc.util.SharedInterAppSecret;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.core.BlankMaskingActivity;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKInitializationException;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.IMaaS360SDKListener;
import com.zalrenex.maas360sdk.external.IMaaS360SDKPolicyAutoEnforceInfo;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.external.MaaS360SSOActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** The SDK against the agent stand-in, with the kiosk app as the SDK's caller. */
@RunWith(RobolectricTestRunner.class)
public class MaaS360SDKTest {
    /**
     * Package names of the companion apps; install puts them on the device, and launches are
     * checked against them.
     */
    private static final String BROWSER = "com.zalrenex.maas360.android.securebrowser";
    private static final String VIEWER = "com.zalrenex.maas360.android.secureviewer";
    private static final String EDITOR = "com.zalrenex.maas360.android.secureeditor";
    private static final String DOCS = "com.zalrenex.maas360.android.docs";
    /**
     * Signature given to the app and to the companions that should count as signed like it.
     */
    private static final Signature OURS = new Signature("0a0a");
    private Application app;
    private MaaS360RemoteService agent;
    /** Listener calls heard: the method, with its argument when that is an enum or a boolean. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Last argument per listener method, overwritten by each call; used to read the pulled policy.
     */
    private final Map<String, Object> lastArg = new HashMap<>();
    /** The auto-enforce methods that answer true. */
    private final Set<String> enforced = new HashSet<>();

    private final IMaaS360SDKListener listener = (IMaaS360SDKListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {IMaaS360SDKListener.class}, (proxy, method, args) -> {
                // Object methods such as toString, equals and hashCode go to the heard list, so
                // the proxy stays usable in messages and collections.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(heard, args);
                }
                // args is null for no-argument methods, and only the first argument is recorded.
                Object arg = args == null ? null : args[0];
                // An enum or boolean argument is appended, giving entries such as
                // onActivationFailed(MAAS_NOT_INSTALLED) or onContainerLockUpdate(true); other
                // arguments leave the bare name.
                heard.add(method.getName() + (arg instanceof Enum || arg instanceof Boolean ? "(" + arg + ")" : ""));
                lastArg.put(method.getName(), arg);
                // null suits the listener's void methods.
                return null;
            });
    private final IMaaS360SDKPolicyAutoEnforceInfo autoEnforce = (IMaaS360SDKPolicyAutoEnforceInfo) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {IMaaS360SDKPolicyAutoEnforceInfo.class},
            (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(enforced, args)
                    : enforced.contains(method.getName()));

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (MaaS360SDK.isSDKActivated()) {
            // Cleared first, so the teardown deactivation sees every auto-enforce method answer
            // false.
            enforced.clear();
            try {
                // Ends the activation with an admin-action reason; a failure here fails the test
                // as an IllegalStateException.
                MaaS360SDKContextWrapper.getSharedInstance(true).onSDKDeactivated(SelectiveWipeReasons.ADMIN_ACTION);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Bad parameters and no or an old agent are refused; a model crosses the IPC encoding unchanged.
    @Test
    public void activationRefusedUntilLicenceThenStatePulledBehindIt() throws Exception {
        // An empty developer key and a null licence key each make initSDK throw at once.
        for (String[] keys : new String[][] {{"", "lic"}, {"dev", null}}) {
            try {
                MaaS360SDK.initSDK(app, keys[0], keys[1], listener, autoEnforce);
                fail();
            } catch (MaaS360SDKInitializationException expected) {
            }
        }
        // With no agent package yet, initSDK does not throw but reports MAAS_NOT_INSTALLED to the
        // listener.
        MaaS360SDK.initSDK(app, "dev", "lic", listener, autoEnforce);
        PackageInfo old = new PackageInfo();
        old.packageName = AgentInstaller.PACKAGE;
        // One version code below the agent's supported one gives UNSUPPORTED_MAAS_VERSION.
        old.versionCode = AgentInstaller.VERSION_CODE - 1;
        shadowOf(app.getPackageManager()).installPackage(old);
        MaaS360SDK.initSDK(app, "dev", "lic", listener, autoEnforce);
        assertEquals(Arrays.asList("onActivationFailed(MAAS_NOT_INSTALLED)", "onActivationFailed(UNSUPPORTED_MAAS_VERSION)"), heard);

        // The full agent now replaces the old package and holds the state set up there.
        MaaS360Policy policy = installAgentWithState();
        heard.clear();
        MaaS360SDK.initSDK(app, "dev", "lic", listener, autoEnforce);
        // Delivering lets the agent answer, and its licence check refuses.
        AgentInstaller.deliver();
        assertEquals(Collections.singletonList("onActivationFailed(AUTHENTICATION_FAILED)"), heard);
        assertFalse(MaaS360SDK.isSDKActivated());

        heard.clear();
        activateBehindLicenceCheck();
        // State arrives in this fixed order with the container lock reported set, and activation
        // success comes last.
        assertEquals(Arrays.asList("onContextChange", "onSelectiveWipeStatusChange", "onDeviceSecurityInfoChange",
                "onPolicyChange", "onUserInfoChange", "onDeviceIdentityAttributesChange", "onAppConfigUpdate",
                "onContainerLockUpdate(true)", "onActivationSuccess"), heard);
        assertTrue(MaaS360SDK.isSDKActivated());
        // The listener's policy has crossed the IPC encoding, so it is compared with the agent's
        // policy through their serialised forms.
        assertArrayEquals(policy.writeToString(), ((MaaS360Policy) lastArg.get("onPolicyChange")).writeToString());
    }

    @Test
    public void gettersServeThePulledStateOnceActivated() throws Exception {
        installAgentWithState();
        MaaS360SDK.initSDK(app, "dev", "lic", listener, autoEnforce);
        AgentInstaller.deliver();
        // Each getter throws while the SDK is not activated, even with the agent's state already
        // delivered.
        for (Callable<?> getter : Arrays.<Callable<?>>asList(MaaS360SDK::getContext, MaaS360SDK::getPolicy,
                MaaS360SDK::getDeviceSecurityInfo, MaaS360SDK::getAppConfiguration, MaaS360SDK::getLogLevel)) {
            try {
                getter.call();
                fail();
            } catch (MaaS360SDKNotActivatedException expected) {
            }
        }
        activateBehindLicenceCheck();
        // Values come from installAgentWithState.
        assertEquals("user", MaaS360SDK.getContext().getUsername());
        assertEquals("policy", MaaS360SDK.getPolicy().getName());
        assertTrue(MaaS360SDK.getDeviceSecurityInfo().isPolicyCompliant());
        assertFalse(MaaS360SDK.getSelectiveWipeStatus().isSelectiveWipeEnforced());
        assertNotNull(MaaS360SDK.getUserInfo());
        assertArrayEquals("key=value".getBytes(), MaaS360SDK.getAppConfiguration());
        int level = MaaS360SDK.getLogLevel();
        // The log level is shared process state, so the original is put back afterwards.
        MaaS360SDK.setLogLevel(Maas360Logger.ERROR_LOG_LEVEL);
        assertEquals(Maas360Logger.ERROR_LOG_LEVEL, MaaS360SDK.getLogLevel());
        MaaS360SDK.setLogLevel(level);
    }

    @Test
    public void companionAppsCountWhenThePolicyEnablesThemAndTheyAreSignedLikeTheApp() throws Exception {
        activate();
        // Browser and docs are signed with OURS, the viewer carries a different signature, and
        // editor and mail are not installed. Under the version-1 policy with secure apps on, the
        // browser counts as enabled and docs as installed, while the rest do not.
        install(BROWSER, OURS);
        install(VIEWER, new Signature("0b0b"));
        install(DOCS, OURS);
        assertTrue(MaaS360SDK.isSecureBrowserEnabled());
        assertFalse(MaaS360SDK.isSecureViewerEnabled());
        assertFalse(MaaS360SDK.isSecureEditorEnabled());
        assertTrue(MaaS360SDK.isMaaS360DocsInstalled());
        assertFalse(MaaS360SDK.isMaaS360MailInstalled());

        // A version-2 policy with the secure apps off disables the browser, although it is still
        // installed and signed.
        AgentState.put(policy(2, false));
        AgentInstaller.deliver();
        assertFalse(MaaS360SDK.isSecureBrowserEnabled());
    }

    @Test
    public void secureLaunchesStartTheirIntentsAndStopUnderSelectiveWipe() throws Exception {
        activate();
        install(BROWSER, OURS);
        install(VIEWER, OURS);
        install(EDITOR, OURS);
        // A .pdf content URI; the viewer intent's type comes out as application/pdf.
        Uri doc = Uri.parse("content://docs.example/files/Report.pdf");

        assertTrue(MaaS360SDK.openURLInSecureBrowser(app, "http://intranet.example/"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BROWSER, started.getPackage());
        // The browser intent carries the caller's package name under the browser's application_id
        // extra.
        assertEquals(app.getPackageName(), started.getStringExtra("com.android.browser.application_id"));
        assertTrue(MaaS360SDK.viewDocument(app, doc));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(VIEWER, started.getPackage());
        assertEquals("application/pdf", started.getType());
        // showEditButton is set here, with the editor installed and signed.
        assertTrue(started.getBooleanExtra("showEditButton", false));
        assertTrue(MaaS360SDK.editDocument(app, doc));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(EDITOR, started.getPackage());
        // Mail and the doc store are not installed here, so the calls return false and start an
        // install activity instead, marked 4 for mail and 1 for the doc store.
        assertFalse(MaaS360SDK.composeInSecureMail(app, new String[] {"a@example.com"}, null, null, "s", "b", null));
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 0));
        assertFalse(MaaS360SDK.saveDocumentToDocStore(app, doc));
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 0));

        // Once selective wipe is enforced, every launcher returns false and nothing is started.
        AgentState.put(new MaaS360SelectiveWipeStatus(true, false, SelectiveWipeReasons.ADMIN_ACTION));
        AgentInstaller.deliver();
        assertFalse(MaaS360SDK.openURLInSecureBrowser(app, "http://intranet.example/"));
        assertFalse(MaaS360SDK.viewDocument(app, doc));
        assertFalse(MaaS360SDK.editDocument(app, doc));
        assertFalse(MaaS360SDK.composeInSecureMail(app, null, null, null, null, null, null));
        assertFalse(MaaS360SDK.saveDocumentToDocStore(app, doc));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ssoCheckIsThrottledAndTheMaskStaysUntilUnlocked() throws Exception {
        // SSO auto-enforcement is on, so LockedActivity is masked until unlock.
        enforced.add("shouldAutoEnforceSSO");
        activate();
        // a device that has been up for a while (the throttle counts from the last check)
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // With no check or unlock yet, the timer counts as expired.
        assertTrue(MaaS360SDK.hasSSOTimerExpired());
        MaaS360SDK.checkForSSO();
        AgentInstaller.deliver();
        // The first check reaches the agent as a CHECK_FOR_SSO request.
        IMaaS360Parcelable first = AgentState.getRequest(Event.CHECK_FOR_SSO);
        assertNotNull(first);
        // A second check right away is throttled, so the agent still holds the same request
        // object.
        MaaS360SDK.checkForSSO();
        AgentInstaller.deliver();
        assertSame(first, AgentState.getRequest(Event.CHECK_FOR_SSO));

        // Resuming a locked activity starts BlankMaskingActivity over it, and the mask stays while
        // the app is locked.
        Robolectric.buildActivity(LockedActivity.class).setup();
        Intent mask = shadowOf(app).getNextStartedActivity();
        assertEquals(BlankMaskingActivity.class.getName(), mask.getComponent().getClassName());
        BlankMaskingActivity maskActivity = Robolectric.buildActivity(BlankMaskingActivity.class, mask).setup().get();
        assertFalse(maskActivity.isFinishing());

        // Unlocking until Long.MAX_VALUE finishes the mask, stops the timer counting as expired
        // and reports the container unlocked.
        AgentState.setSSOUnlockedUntil(Long.MAX_VALUE);
        AgentInstaller.deliver();
        assertTrue(maskActivity.isFinishing());
        assertFalse(MaaS360SDK.hasSSOTimerExpired());
        assertEquals("onContainerLockUpdate(false)", heard.get(heard.size() - 1));
    }

    /** An app's activity under SSO. */
    public static class LockedActivity extends MaaS360SSOActivity {
    }

    @Test
    public void agentEventsReachTheListenerAndAgentRemovalDeactivates() throws Exception {
        activate();
        // Two changes in one delivery reach the listener in the order they were put, and the
        // getters see the new values.
        AgentState.put(new MaaS360Context(AgentInstaller.PACKAGE, "other", "example.com", false, true));
        AgentState.put(policy(2, true));
        AgentInstaller.deliver();
        assertEquals(Arrays.asList("onContextChange", "onPolicyChange"), heard);
        assertEquals("other", MaaS360SDK.getContext().getUsername());
        assertEquals(2, MaaS360SDK.getPolicy().getVersion());

        heard.clear();
        // The agent giving up device management deactivates the SDK with REMOVED_MDM_CONTROL.
        AgentState.put(new MaaS360RemoveMDMControlStatus(true));
        AgentInstaller.deliver();
        assertEquals(Collections.singletonList("onMaaSDeactivated(REMOVED_MDM_CONTROL)"), heard);
        assertFalse(MaaS360SDK.isSDKActivated());

        // Activated again; activate also clears heard.
        activate();
        // Uninstalling the agent package and handing the removal broadcast to RemoteIntentHandler
        // deactivates the SDK with MAAS_UNINSTALLED.
        shadowOf(app.getPackageManager()).removePackage(AgentInstaller.PACKAGE);
        // Android hands the system's broadcast to the manifest receiver (Robolectric drops the
        // receiver's package: data filter, so the test delivers it the same way)
        new RemoteIntentHandler().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + AgentInstaller.PACKAGE)));
        assertEquals(Collections.singletonList("onMaaSDeactivated(MAAS_UNINSTALLED)"), heard);
        assertFalse(MaaS360SDK.isSDKActivated());
    }

    @Test
    public void selectiveWipeWipesAppDataAndRequestsReachTheAgentOnlyFromAllowedApps() throws Exception {
        // Selective-wipe auto-enforcement is on, so the SDK deletes the app's files itself.
        enforced.add("shouldAutoEnforceSelectiveWipe");
        activate();
        File data = new File(app.getFilesDir(), "data.txt");
        assertTrue(data.createNewFile());
        AgentState.put(new MaaS360SelectiveWipeStatus(true, false, SelectiveWipeReasons.ADMIN_ACTION));
        AgentInstaller.deliver();
        // The status change comes first, then the applied wipe with its reason.
        assertEquals(Arrays.asList("onSelectiveWipeStatusChange", "onSelectiveWipeApplied(ADMIN_ACTION)"), heard);
        assertFalse(data.exists());

        MaaS360SDKContextWrapper sdk = MaaS360SDKContextWrapper.getSharedInstance(false);
        sdk.requestSelectiveWipe();
        AgentInstaller.deliver();
        // A selective-wipe request from the app reaches the agent.
        assertNotNull(AgentState.getRequest(Event.REQUEST_SELECTIVE_WIPE));
        MaaS360DocsUploadInfo upload = new MaaS360DocsUploadInfo("<usage/>", null, null, true);
        try {
            sdk.reportDocsUploadInfo(upload);
            fail();
        } catch (RuntimeException expected) {
            // only the docs app reports uploads
        }
        AgentInstaller.deliver();
        // The refused upload report never reached the agent.
        assertNull(AgentState.getRequest(Event.REPORT_DOCS_UPLOAD));
        // what reportDocsUploadInfo runs for the docs app, and the first-party upgrade report
        sdk.executeRemoteMethod(new ReportDocsUploadInfoMethod(upload));
        sdk.executeRemoteMethod(new FirstPartyAppUpgradeCompleteMethod(new String[] {"5.23"}));
        AgentInstaller.deliver();
        assertEquals("<usage/>", ((MaaS360DocsUploadInfo) AgentState.getRequest(Event.REPORT_DOCS_UPLOAD)).getDocumentUsageXML());
        // The upgrade report passes its string array to the agent unchanged.
        assertArrayEquals(new String[] {"5.23"}, AgentState.getUpgradeExtras());
    }

    @Test
    public void secureViewerCallbacksSaveEditAndEmailTheDocument() throws Exception {
        activate();
        install(DOCS, OURS);
        install(EDITOR, OURS);
        // A mail app that resolves SENDTO with a mailto scheme, for the EMAIL callback to pick.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        Uri doc = Uri.parse("content://docs.example/files/Report.pdf");
        // Prefix of the viewer's callback actions.
        String viewer = "com.zalrenex.maas360.android.secureviewer.";

        List<Intent> started = new ArrayList<>();
        for (String action : new String[] {"SAVE_TO_DOCSTORE", "SECURE_EDIT", "EMAIL"}) {
            // Each callback activity finishes in onCreate after starting one intent.
            assertTrue(Robolectric.buildActivity(MaaS360SecureViewerCallbackProxyActivity.class,
                    new Intent(viewer + action, doc)).create().get().isFinishing());
            started.add(shadowOf(app).getNextStartedActivity());
        }
        // Save goes to the doc-store action, edit to the editor package, and email to the mail app
        // with the document as EXTRA_STREAM.
        assertEquals("com.zalrenex.maas360.docstore_SAVE_TO_DOCSTORE", started.get(0).getAction());
        assertEquals(EDITOR, started.get(1).getPackage());
        Intent email = started.get(2);
        assertEquals(mail, email.getComponent());
        assertEquals(doc, email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void blockingNotificationReachesTheDLPSDK() throws Exception {
        IMaaS360SDKNotificationConfig first = new IMaaS360SDKNotificationConfig() { };
        IMaaS360SDKNotificationConfig second = new IMaaS360SDKNotificationConfig() { };
        // No agent is installed here; initSDK still passes the notification config to the DLP SDK,
        // and setBlockingNotification replaces it.
        MaaS360SDK.initSDK(app, "dev", "lic", listener, autoEnforce, first);
        assertSame(first, MaaS360DLPSDK.getInstance().getBlockingNotification());
        MaaS360SDK.setBlockingNotification(second);
        assertSame(second, MaaS360DLPSDK.getInstance().getBlockingNotification());
    }

    /**
     * Policy named policy at the given version, allowing com.example.allowed, with an empty
     * gateway URL, AD authentication and pdf in a set. secureApps fills four consecutive flags,
     * and false turns the secure browser off, as the companion-app test shows.
     */
    private static MaaS360Policy policy(int version, boolean secureApps) {
        return new MaaS360Policy("policy", version, true, true, false, EnabledStatus.DISABLED, false,
                Collections.singleton("com.example.allowed"), "", EnterpriseGatewayAuthType.AD, secureApps, secureApps,
                secureApps, secureApps, false, false, Collections.<String>emptySet(), Collections.singleton("pdf"), false);
    }

    /** The agent with its state, the SDK started by the app, refused, then activated behind the check. */
    private void activate() throws Exception {
        installAgentWithState();
        MaaS360SDK.initSDK(app, "dev", "lic", listener, autoEnforce);
        AgentInstaller.deliver();
        activateBehindLicenceCheck();
        // Cleared so each test sees only the listener calls it causes.
        heard.clear();
    }

    /** Puts a package signed with the signature on the device; the app itself is signed with OURS. */
    private void install(String pkg, Signature signature) {
        // The app's own package info gets OURS on each call, so companions are compared against a
        // known signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {OURS};
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Installs the agent stand-in holding a context, wipe status, security info, policy, user info,
     * identity attributes and app config; returns the policy.
     */
    private MaaS360Policy installAgentWithState() {
        // Binder kept in agent for the shared secret in activateBehindLicenceCheck.
        agent = MaaS360RemoteService.Stub.asInterface(AgentInstaller.install(app));
        MaaS360Policy policy = policy(1, true);
        AgentState.put(new MaaS360Context(AgentInstaller.PACKAGE, "user", "example.com", false, true));
        AgentState.put(new MaaS360SelectiveWipeStatus(false, false, null));
        AgentState.put(new MaaS360DeviceSecurityInfo(false, true));
        AgentState.put(policy);
        AgentState.put(new MaaS360UserInfo());
        AgentState.put(new MaaS360DeviceIdentityAttributes());
        AgentState.put(new MaaS360AppConfig("key=value".getBytes()));
        // Delivered before any initSDK, so the agent already holds this state when the SDK pulls
        // it.
        AgentInstaller.deliver();
        return policy;
    }

    /**
     * What MaaS360RemoteMethod does once the agent's licence check has passed, which it never does
     * here: the SDK's key exchange with the agent, then the state pull of InitializeSDKMethod.
     */
    private void activateBehindLicenceCheck() throws Exception {
        String secret = AgentInstaller.sharedSecret(agent);
        // Stores the agent's secret for the agent package, as the key exchange would leave it.
        SharedInterAppSecret.setSharedSecret(app, AgentInstaller.PACKAGE, secret);
        // The pull runs on the shared instance with the same secret the agent checks.
        new InitializeSDKMethod().executeRemoteMethod(MaaS360SDKContextWrapper.getSharedInstance(true), secret, agent);
    }
}
