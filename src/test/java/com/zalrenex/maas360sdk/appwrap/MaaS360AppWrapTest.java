/*
 * Starts WrappedApp, a subclass of the app-wrap application. Its onCreate clears any SDK still
 * activated, fakes a task with WrappedActivity on top and writes a data file before handing over
 * to the superclass. The superclass queues activation on mActivationExecutor. awaitActivator waits
 * for that queue and idles the main looper, after which a refusal shows as a started blocking
 * activity and a deleted data file. assertBlockingScreenStarted expects exactly one started
 * activity, the blocking screen, and returns its intent so a test can build it. The tests then
 * follow retries, dropped launches, the DLP layer on the activity and service bases, and gateway
 * toasts under the block.
 */
package com.zalrenex.maas360sdk.appwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.eg.EnterpriseGatewayServiceState;
import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.dlpsdk.notification.NotificationManager;
import com.zalrenex.maas360.android.ipc.util.AuthenticationStatus;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.EnterpriseGatewayAuthType;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.kiosk.lenovo.receiver.LenovoKioskPolicyUpdateReceiver;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;
import com.zalrenex.maas360sdk.appwrap.activities.MaaS360AppWrapActivity;
import com.zalrenex.maas360sdk.appwrap.activities.MaaS360AppWrapBlockingActivity;
import com.zalrenex.maas360sdk.appwrap.service.MaaS360AppWrapService;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.ipc.service.InitializeSDKMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The app-wrap layer in a wrapped app: its activator's empty keys are refused by initSDK, so the
 * app starts blocked and wiped; what lies behind activation starts behind that gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MaaS360AppWrapTest.WrappedApp.class)
public class MaaS360AppWrapTest {

    /**
     * Cast from the Robolectric application, which the class's Config sets to WrappedApp.
     */
    private WrappedApp app;

    @Before
    public void startApp() throws Exception {
        app = (WrappedApp) RuntimeEnvironment.getApplication();
        // Waits for the activation begun in onCreate, so every test starts after the first
        // refusal.
        awaitActivator();
    }

    @Test
    public void activationRefusesTheEmptyKeysThenBlocksAndWipesAndRetriesTransientFailures() throws Exception {
        assertFalse(MaaS360SDK.isSDKActivated());
        // The data file written in onCreate is already gone.
        assertFalse(app.data.exists());
        assertBlockingScreenStarted();
        assertTrue(app.isUIAccessBlocked());

        // a transient status: the activator runs again 2 s later (and is refused again)
        app.writeData();
        app.sdkListener.onActivationFailed(AuthenticationStatus.UNABLE_TO_CONNECT_MAAS, "UNABLE_TO_CONNECT");
        // 1900 ms is short of the 2-second retry, so nothing is started and the data survives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // Synchronising with the executor before asserting means that a retry already queued would
        // have run by now.
        awaitActivator();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.data.exists());
        // Another 100 ms reaches 2000 ms; the retry is refused, so the blocking screen starts
        // again and the data is wiped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitActivator();
        assertBlockingScreenStarted();
        assertFalse(app.data.exists());

        // a final status blocks and wipes at once
        app.writeData();
        // Authentication failure is final: blocking and wiping happen during the call, with no
        // wait and no retry.
        app.sdkListener.onActivationFailed(AuthenticationStatus.AUTHENTICATION_FAILED, "AUTHENTICATION_FAILED");
        assertBlockingScreenStarted();
        assertFalse(app.data.exists());
    }

    @Test
    public void blockingScreenDropsLaunchesAndStaysWhileTheSDKIsNotActivated() {
        // Built from the intent the app started, so the activity sees the extras the app set.
        ActivityController<MaaS360AppWrapBlockingActivity> blocking = Robolectric.buildActivity(
                MaaS360AppWrapBlockingActivity.class, assertBlockingScreenStarted()).setup();

        // Both the single and the array launch are dropped, the first even with
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, WrappedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.startActivities(new Intent[] {new Intent(app, WrappedActivity.class)});
        assertNull(shadowOf(app).getNextStartedActivity());

        // A reevaluation request while the SDK is still not activated leaves the blocking screen
        // in place; idling delivers the broadcast.
        app.sendBroadcast(new Intent(MaaS360AppWrapBlockingActivity.REEVALUATE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blocking.get().isFinishing());
        assertTrue(app.isUIAccessBlocked());
    }

    @Test
    public void activityAndServiceBasesApplyTheDLPLayerAndTheBlock() {
        // Consumes the start from setup, so the resume check below sees a new one.
        assertBlockingScreenStarted();
        // the DLP layer as initSDK sets it up for the wrapped app (behind the gate)
        MaaS360DLPSDK dlp = new MaaS360DLPSDK(app, MaaS360AppWrapPolicyAutoEnforceInfo.getInstance(),
                MaaS360AppWrapBlockingNotificationConfig.getInstance());
        // Screenshot restriction shows as FLAG_SECURE on the activity's window, and copy-paste
        // restriction as the CustomClipboardManager it returns.
        dlp.setRestrictScreenshot(true);
        dlp.setRestrictCopyPaste(true);

        WrappedActivity activity = Robolectric.buildActivity(WrappedActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(activity.getSystemService(Context.CLIPBOARD_SERVICE) instanceof CustomClipboardManager);
        // The notification service is the DLP package's NotificationManager, not the platform one.
        assertTrue(activity.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager);
        // its resume brings the blocking screen back, and its own launches are dropped
        assertBlockingScreenStarted();
        // A share intent and an array launch from the activity are both dropped.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        activity.startActivities(new Intent[] {new Intent(activity, WrappedActivity.class)});
        assertNull(shadowOf(app).getNextStartedActivity());

        // Services built on the base get the same wrapped clipboard and notification services,
        // while the activity manager stays the platform type.
        WrappedService service = Robolectric.buildService(WrappedService.class).create().get();
        assertTrue(service.getSystemService(Context.CLIPBOARD_SERVICE) instanceof CustomClipboardManager);
        assertTrue(service.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager);
        assertTrue(service.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager);
    }

    @Test
    public void gatewayStatesToastAndHideTheProgressWhileTheBlockedUIGetsNoPrompt() throws Exception {
        // the wrapped app has none of the kiosk's receivers
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof LenovoKioskPolicyUpdateReceiver) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // Installs the agent and keeps its binder as the remote interface, used below for the
        // shared secret and the state pull.
        final MaaS360RemoteService agent = MaaS360RemoteService.Stub.asInterface(AgentInstaller.install(app));
        int closedPort;
        // Port 0 asks for a free loopback port; closing the socket at once leaves a port nothing
        // listens on, so the connect below is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Set<String> none = Collections.emptySet();
        // Context and wipe status that the SDK pulls once activated.
        AgentState.put(new MaaS360Context(AgentInstaller.PACKAGE, "alice", null, false, true));
        AgentState.put(new MaaS360SelectiveWipeStatus(false, false, null));
        // A gateway policy with password authentication whose URL points at that closed port.
        AgentState.put(new MaaS360Policy("gateway", 1, true, true, true, EnabledStatus.ENABLED, false, none,
                "http://127.0.0.1:" + closedPort, EnterpriseGatewayAuthType.PASSWORD, false, false, false, false,
                false, false, none, none, false));
        // no dialog while the SDK is not activated
        app.showGatewayLoadingDialog();
        // the SDK started for the listener: the agent's licence check refuses, then its state pull behind it
        MaaS360SDK.initSDK(app, "dev", "lic", app.sdkListener, MaaS360AppWrapPolicyAutoEnforceInfo.getInstance(),
                MaaS360AppWrapBlockingNotificationConfig.getInstance());
        // Runs the agent's side of initSDK; its licence check refuses, so the SDK is not activated
        // yet.
        AgentInstaller.deliver();
        final String secret = AgentInstaller.sharedSecret(agent);
        final MaaS360SDKContextWrapper sdk = MaaS360SDKContextWrapper.getSharedInstance(true);
        // Runs the state pull from the initializer of an anonymous InitializeSDKMethod subclass,
        // with the agent's shared secret, doing what a passed licence check would lead to.
        new InitializeSDKMethod() {
            {
                executeRemoteMethod(sdk, secret, agent);
            }
        };
        assertTrue(MaaS360SDK.isSDKActivated());
        // onActivationSuccess asked for the gateway prompt: the UI stays blocked, so none shows
        assertNull(ShadowDialog.getLatestDialog());
        // paused and resumed while covered, then stopped: no longer the running activity
        ActivityController<WrappedActivity> covered = Robolectric.buildActivity(WrappedActivity.class).setup();
        // An activity that is paused, resumed, paused and stopped must not stay recorded as the
        // running one.
        covered.pause().resume().pause().stop();
        assertNotSame(covered.get(), sdk.getRunningActivity());
        // A fresh resumed activity becomes the one the SDK can show UI on; the blocking starts its
        // resume causes are cleared.
        Robolectric.buildActivity(WrappedActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();

        // what the prompt's Connect does; nothing listens at the gateway's port
        MaaS360SDK.getEnterpriseGatewayService().connect(null, "alice", "secret");
        // Now that the SDK is activated, the loading dialog does show.
        app.showGatewayLoadingDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Idles the main looper every 10 ms for up to 20 s until the failure toast arrives,
        // because the connect outcome comes back asynchronously.
        for (long end = System.currentTimeMillis() + 20000; ShadowToast.shownToastCount() == 0
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Unable to connect to Enterprise Gateway", ShadowToast.getTextOfLatestToast());
        // The failure hides the progress dialog.
        assertFalse(progress.isShowing());

        // Pairs of state name and toast prefix; each toast reads the prefix plus the fixed gateway
        // suffix checked below.
        String[][] toasts = {{"STATE_CONNECTED", "Connected to"}, {"STATE_DISCONNECTED", "Disconnected from"},
                {"STATE_FAILED_AUTH", "Authentication failed for"}, {"STATE_FAILED_BLOCKED", "Blocked from"},
                {"STATE_REQUEST_TIMED_OUT", "Request timed out for"}};
        for (String[] toast : toasts) {
            app.sdkListener.onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState.valueOf(toast[0]));
            assertEquals(toast[1] + " Enterprise Gateway", ShadowToast.getTextOfLatestToast());
        }
        // State updates only toast, and no new dialog appears.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        // Activation did not lift the UI block in this app.
        assertTrue(app.isUIAccessBlocked());
    }

    private Intent assertBlockingScreenStarted() {
        // Exactly one activity start is pending, and it is the blocking screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MaaS360AppWrapBlockingActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        return started;
    }

    /** Waits until the activation tasks queued so far have run, then lets the main looper run. */
    private void awaitActivator() throws Exception {
        // A no-op task queued behind the activation work; its completion shows the earlier tasks
        // have run, relying on the executor running them in order.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        app.mActivationExecutor.execute(done);
        // Gives up with a TimeoutException after 20 s rather than hanging the test.
        done.get(20, TimeUnit.SECONDS);
        // Runs what the activation tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wrapped app, launched by the user (its task on top) with data from earlier use. */
    public static class WrappedApp extends MaaS360AppWrapApplication {
        /**
         * The app's sample data; tests check whether a wipe removed it.
         */
        File data;

        @Override
        public void onCreate() {
            // a new process holds no other app's SDK: end one an earlier test in this JVM left activated
            if (MaaS360SDK.isSDKActivated()) {
                try {
                    // Ends the leftover activation with an admin-action reason; the checked
                    // exception is rethrown unchecked because onCreate cannot throw it.
                    MaaS360SDKContextWrapper.getSharedInstance(true).onSDKDeactivated(SelectiveWipeReasons.ADMIN_ACTION);
                } catch (MaaS360SDKNotActivatedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Set before super.onCreate, so the startup path finds WrappedActivity at the top of a
            // running task.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(this, WrappedActivity.class);
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            // Written before super.onCreate starts activation, so the startup wipe has a file to
            // delete.
            writeData();
            super.onCreate();
        }

        void writeData() {
            // Same path on each call, so data names the file just written.
            data = new File(getFilesDir(), "notes.txt");
            try (FileOutputStream out = new FileOutputStream(data)) {
                out.write("draft".getBytes());
            } catch (IOException e) {
                // The IOException is wrapped because callers such as onCreate cannot throw it.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A concrete activity Robolectric can build, taking all its behaviour from the app-wrap base.
     */
    public static class WrappedActivity extends MaaS360AppWrapActivity {
    }

    public static class WrappedService extends MaaS360AppWrapService {
        @Override
        public IBinder onBind(Intent intent) {
            // No binding is offered; the tests only create the service.
            return null;
        }
    }
}
