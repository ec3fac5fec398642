/*
 * Drives the DLP SDK under Robolectric, with every restriction left to the SDK through the
 * app-wrap auto-enforce info, and checks what an app would see. Each test builds a fresh
 * MaaS360DLPSDK, which then becomes the one returned by getInstance, sets restrictions on it and
 * starts a MaaS360SecureActivity or uses the application context. It then inspects the shadow
 * application's started intents, toasts, window flags or files. The restrictions come from the
 * agent's policy or from a JSON policy, or are set directly. The install, typed and set helpers
 * put fake apps on the device and build the intents and sets being compared.
 */
package com.zalrenex.maas360.android.dlpsdk;

import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Window;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.EnterpriseGatewayAuthType;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360sdk.appwrap.MaaS360AppWrapPolicyAutoEnforceInfo;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The DLP SDK of an app that leaves every restriction to it (app-wrap auto-enforcement). */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class MaaS360DLPSDKTest {
    private static final String ALLOWED = "com.example.allowed";
    private static final String ALLOWED2 = "com.example.allowed2";
    private static final String OTHER = "com.example.other";
    /**
     * Text of the toast that is expected when no allowed app handles an intent.
     */
    private static final String NO_APP = "No application found to perform this action";

    /**
     * Holds the fake system root of the rooted-device test, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private KioskHostApplication app;

    @Before
    public void setUp() {
        // Activities started from the secure activity and from the application itself both show up
        // in shadowOf(app), so each test reads every launch from one place.
        app = (KioskHostApplication) RuntimeEnvironment.getApplication();
    }

    // the policy the SDK pulls from the agent (behind the licence check), then a JSON policy
    @Test
    public void policyFromTheSdkAndFromJson() throws Exception {
        // The agent's policy allows ALLOWED. The positional flags are only checked through the DLP
        // getters below.
        AgentState.put(new MaaS360Policy("dlp", 7, false, false, true, EnabledStatus.DISABLED, true,
                Collections.singleton(ALLOWED), null, EnterpriseGatewayAuthType.PASSWORD, false, false, true, false, true, false,
                Collections.<String>emptySet(), Collections.<String>emptySet(), false));
        MaaS360RemoteService agent = MaaS360RemoteService.Stub.asInterface(app.agent);
        // Pulls the policy over the remote service with the key-exchanged secret and hands it to
        // the SDK's listener as a POLICY_CHANGE event, as on a real policy change.
        MaaS360IPCUtils.notifyListener(MaaS360IPCUtils.getMaaS360Policy(agent, AgentInstaller.sharedSecret(agent)),
                Event.POLICY_CHANGE);
        MaaS360DLPSDK dlp = MaaS360DLPSDK.getInstance();
        // All six DLP flags read true once the event has been handled.
        assertTrue(dlp.isRestrictCopyPaste() && dlp.isRestrictExport() && dlp.isRestrictScreenshot()
                && dlp.isRestrictRootedDevice() && dlp.isShouldSuppressNotificationsOnContainerLock()
                && dlp.isSecureViewerEnabled());
        // The app's own package sits in the whitelist next to the policy's entry. containsAll only
        // checks that these two are present.
        assertTrue(dlp.getWhitelistedApps().containsAll(Arrays.asList(ALLOWED, app.getPackageName())));

        // Only the "Core Security Policy" payload is read, so disableCopyPaste in the "Other"
        // payload has no effect, as the next asserts show.
        dlp = new MaaS360DLPSDK("{\"payload\": [{\"payloadName\": \"Other\", \"disableCopyPaste\": true},"
                + " {\"payloadName\": \"Core Security Policy\", \"restrictFileExport\": true, \"restrictScreenshot\": true,"
                + " \"openWithApps\": [\"" + ALLOWED + "\"], \"restrictJailbrokenDevice\": true}]}",
                MaaS360AppWrapPolicyAutoEnforceInfo.getInstance());
        // Building an instance makes it the shared one.
        assertSame(dlp, MaaS360DLPSDK.getInstance());
        assertFalse(dlp.isRestrictCopyPaste());
        assertTrue(dlp.isRestrictExport() && dlp.isRestrictScreenshot() && dlp.isRestrictRootedDevice());
        // The whitelist is exactly openWithApps plus the app's own package.
        assertEquals(set(ALLOWED, app.getPackageName()), dlp.getWhitelistedApps());
    }

    @Test
    public void secureActivityFollowsTheScreenshotRestriction() {
        // enforcing() returns an instance that getInstance then returns too, so the secure
        // activity reads these flags.
        MaaS360DLPSDK dlp = enforcing();
        dlp.setRestrictScreenshot(true);
        ActivityController<MaaS360SecureActivity> controller = Robolectric.buildActivity(MaaS360SecureActivity.class).setup();
        Window window = controller.get().getWindow();
        // FLAG_SECURE is set when the activity is set up under the screenshot restriction.
        assertEquals(FLAG_SECURE, window.getAttributes().flags & FLAG_SECURE);
        dlp.setRestrictScreenshot(false);
        // Resuming applies the flag again, so lifting the restriction clears FLAG_SECURE without
        // recreating the activity.
        controller.pause().resume();
        assertEquals(0, window.getAttributes().flags & FLAG_SECURE);
    }

    // from a secure activity and from the secure application
    @Test
    public void shareAndEditGoOnlyToAllowedApps() throws Exception {
        enforcing().setRestrictExport(true);
        // The app's own package is whitelisted next to the two allowed apps. OTHER handles every
        // action below but is not whitelisted.
        MaaS360DLPSDK.getInstance().setWhitelistedApps(set(app.getPackageName(), ALLOWED, ALLOWED2));
        install(ALLOWED, Intent.ACTION_SEND, Intent.ACTION_EDIT);
        install(ALLOWED2, Intent.ACTION_EDIT);
        install(OTHER, Intent.ACTION_SEND, Intent.ACTION_EDIT, Intent.ACTION_INSERT);
        MaaS360SecureActivity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();
        // Both contexts must filter the same way: the activity's own starts and those through the
        // application.
        for (Context context : new Context[] {activity, app}) {
            context.startActivity(typed(Intent.ACTION_SEND));
            // ALLOWED is the only allowed handler of SEND, so the intent is started directly,
            // aimed at that package.
            assertEquals(ALLOWED, shadowOf(app).getNextStartedActivity().getPackage());

            context.startActivity(typed(Intent.ACTION_EDIT));
            // EDIT has two allowed handlers, so a chooser is started. Its EXTRA_INTENT and initial
            // intents together target exactly ALLOWED and ALLOWED2, leaving OTHER out.
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Set<String> offered = set(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
            for (Parcelable initial : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                offered.add(((Intent) initial).getPackage());
            }
            assertEquals(set(ALLOWED, ALLOWED2), offered);

            // Reset so the latest toast can only come from this round of the loop.
            ShadowToast.reset();
            context.startActivity(typed(Intent.ACTION_INSERT));
            // Only OTHER handles INSERT, so nothing is started and the no-app toast is shown
            // instead.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(NO_APP, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void viewGoesToTheSecureViewerWhenEnabled() throws Exception {
        MaaS360DLPSDK dlp = enforcing();
        dlp.setRestrictExport(true);
        // The secure viewer is switched on the same way a policy update switches it on.
        dlp.onSecureViewerPolicyUpdate(true);
        String viewer = "com.example.secureviewer";
        install(OTHER, Intent.ACTION_VIEW);
        // The viewer only declares the SECURE_VIEW action, and OTHER only declares VIEW.
        install(viewer, "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW");
        Uri doc = Uri.parse("content://docs/report.pdf");
        Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get()
                .startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(doc, "application/pdf"));
        // The VIEW is rewritten to SECURE_VIEW and aimed at the viewer package. It keeps the
        // document URI and names the calling app in an extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW", started.getAction());
        assertEquals(viewer, started.getPackage());
        assertEquals(doc, started.getData());
        assertEquals(app.getPackageName(),
                started.getStringExtra("com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME"));
    }

    @Test
    public void rootedDeviceWithTheRestrictionWipesAppData() throws Exception {
        // An su binary under system/xbin in a temporary folder makes the device look rooted once
        // Environment's root points there.
        File system = temp.newFolder("system");
        assertTrue(new File(system, "xbin").mkdir() && new File(system, "xbin/su").createNewFile());
        File systemBefore = Environment.getRootDirectory();
        // The static field outlives this test, so the finally block puts the real root back.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", system);
        try {
            enforcing().setRestrictRootedDevice(true);
            // One file sits in the files dir; the log sits in a logs dir beside it under the app's
            // data dir.
            File data = new File(app.getFilesDir(), "notes.txt");
            File log = new File(app.getFilesDir().getParentFile(), "logs/notes.log");
            assertTrue(data.createNewFile() && (log.getParentFile().isDirectory() || log.getParentFile().mkdir())
                    && log.createNewFile());
            // Setting up a secure activity with the rooted restriction runs the check.
            Robolectric.buildActivity(MaaS360SecureActivity.class).setup();
            // The files dir content is wiped while the logs dir is kept.
            assertFalse(data.exists());
            assertTrue(log.exists());
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", systemBefore);
        }
    }

    /**
     * Uses the application context and the app-wrap info, under which every restriction is
     * auto-enforced.
     */
    private MaaS360DLPSDK enforcing() {
        return new MaaS360DLPSDK(app, MaaS360AppWrapPolicyAutoEnforceInfo.getInstance());
    }

    /** Puts an app on the device whose one activity handles the actions for any type. */
    private void install(String pkg, String... actions) throws Exception {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        // Adding the same component again for another package call is skipped, and each action
        // adds one more filter to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action, "*/*");
            // Implicit startActivity only resolves to filters with CATEGORY_DEFAULT, so without it
            // the fake app would never match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }

    private static Intent typed(String action) {
        return new Intent(action).setType("text/plain");
    }

    private static Set<String> set(String... values) {
        // A mutable HashSet, so the chooser check can add the initial intents' packages to it.
        return new HashSet<>(Arrays.asList(values));
    }
}
