/*
 * Runs the Lenovo kiosk app end to end inside KioskHostApplication. Policy values are written with
 * KioskHost.policy as key/value pairs and applied with fetchLatestPolicy. The results are read
 * back from the kiosk launcher's component state, secure, global and system settings, the status
 * bar shadow, the allowed-app list and the reboot count. AgentInstaller plays the management
 * agent, delivering its binder, state rows and events. SDK activation reports
 * AUTHENTICATION_FAILED here, so the kiosk must work without an activated SDK.
 */
package com.zalrenex.maas360.android.kiosk.lenovo;

import static com.zalrenex.maas360.android.kiosk.lenovo.KioskHost.policy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.android.kiosk.lenovo.ui.Maas360LenovoKioskActivity;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class KioskAppTest {
    /**
     * Package of the user app the kiosk locks the device to; setUp installs it so that launches of
     * it can resolve.
     */
    private static final String USER_APP = "com.example.kioskuser";
    private KioskHostApplication app;
    /**
     * The kiosk launcher activity; its enabled state is how these tests tell whether kiosk mode is
     * on.
     */
    private ComponentName kiosk;

    @Before
    public void setUp() {
        app = (KioskHostApplication) RuntimeEnvironment.getApplication();
        kiosk = new ComponentName(app, Maas360LenovoKioskActivity.class);
        KioskHost.installApp(app, USER_APP, 1);
    }

    @Test
    public void startHearsTheLicenceRefusalAndRunsOn() {
        AgentInstaller.deliver();
        assertEquals(Arrays.asList("AUTHENTICATION_FAILED"), app.activationResults);
        assertFalse(MaaS360SDK.isSDKActivated());
        // This is a prefix match, so a nested or inner class of the kiosk application class
        // passes; a handler installed by anything else fails.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(Maas360LenovoKioskApplication.class.getName()));
        assertFalse(Robolectric.buildActivity(Maas360LenovoKioskActivity.class, KioskHost.home()).setup().get().isFinishing());
    }

    @Test
    public void kioskOnEnforcesPolicyAndRestartsOnce() {
        // The restart flag is the lower-case "yes" here, and the reboot count below shows it is
        // still acted on.
        policy("isKioskModeEnabled", "YES", "kioskUserAppPackageName", USER_APP, "blockMultiWindow", "YES",
                "disableUSB", "YES", "hideStatusBar", "YES", "isRestartDeviceActionPending", "yes");
        // Applying the stored values enables the launcher and makes it the default, turns on the
        // accessibility service, disables animations, multi-window and ADB, and sets the status
        // bar flags checked below.
        app.fetchLatestPolicy();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(kiosk));
        assertTrue(KioskPolicyValidations.isKioskDefaultLauncher());
        assertEquals(app.getPackageName() + "/" + KioskAccessibilityService.class.getName(),
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertEquals("1", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));
        assertEquals("0.0", Settings.Global.getString(app.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE));
        assertEquals("0", Settings.System.getString(app.getContentResolver(), "multiwindow_key_enabled"));
        assertEquals("0", Settings.Global.getString(app.getContentResolver(), Settings.Global.ADB_ENABLED));
        // A hidden status bar must give exactly this mask; compare DISABLE_EXPAND further down,
        // which is expected when only expansion is blocked.
        assertEquals(0x001F0000, statusBarFlags());
        // status bar hidden but task manager not blocked: system UI allowed, multi-window app not
        assertTrue(AllowedApps.getInstance().getAllowedPackageNames().containsAll(
                Arrays.asList(USER_APP, app.getPackageName(), "com.android.systemui")));
        assertFalse(AllowedApps.getInstance().getAllowedPackageNames().contains("com.lenovo.multiwindow"));

        // The pending restart reboots once and its flag is then removed from the stored policy, so
        // applying the policy again on the next lines does not reboot a second time.
        assertEquals(1, reboots());
        assertNull(PolicyDao.getInstance(app).getAllPolicyValues().get("isRestartDeviceActionPending"));
        KioskPolicyValidations.applyPolicy();
        assertEquals(1, reboots());

        // status bar shown, its expansion blocked
        policy("hideStatusBar", "NO", "hideStatusBarExpansion", "YES");
        app.fetchLatestPolicy();
        // With the bar shown and only its expansion blocked, the flags drop to exactly
        // DISABLE_EXPAND.
        assertEquals(KioskPolicyValidations.DISABLE_EXPAND, statusBarFlags());
    }

    @Test
    public void kioskOffOrDisablePendingUndoesKioskAndAdminDisabledSkips() {
        policy("isKioskModeEnabled", "YES", "hideStatusBar", "YES", "isDisableKioskModeActionPending", "YES");
        app.fetchLatestPolicy();
        assertKioskOff();

        policy("isDisableKioskModeActionPending", "NO", "isAdminDisabledKioskMode", "YES", "enableAdminBypass", "YES");
        app.fetchLatestPolicy();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(kiosk));
        assertFalse(Maas360LenovoKioskActivity.shouldAllowAdminBypass);

        policy("isAdminDisabledKioskMode", "NO", "isKioskModeEnabled", "NO");
        app.fetchLatestPolicy();
        assertKioskOff();
        assertTrue(Maas360LenovoKioskActivity.shouldAllowAdminBypass);
    }

    @Test
    public void accessibilityServiceSendsUnlistedAppsBack() {
        policy("isKioskModeEnabled", "YES", "kioskUserAppPackageName", USER_APP, "hideStatusBar", "YES", "blockTaskManager", "YES");
        app.fetchLatestPolicy();
        KioskAccessibilityService service = Robolectric.setupService(KioskAccessibilityService.class);
        service.onServiceConnected();
        // Activities started while the service connects are dropped, so each check sees only what
        // the event just before it started.
        shadowOf(app).clearNextStartedActivities();

        service.onAccessibilityEvent(event("com.android.systemui"));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        service.onAccessibilityEvent(event(USER_APP));
        assertNull(shadowOf(app).getNextStartedActivity());
        service.onAccessibilityEvent(event("com.example.other"));
        assertEquals(USER_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    // The SDK's deactivation (behind the licence check, with a secret from the agent's key exchange)
    @Test
    public void deactivationClearsPolicyAndDisablesKiosk() throws Exception {
        policy("isKioskModeEnabled", "YES");
        app.fetchLatestPolicy();
        // The agent is set to report that MDM control was removed, and delivering it hands the
        // agent's binder to the app.
        AgentState.put(new MaaS360RemoveMDMControlStatus(true));
        AgentInstaller.deliver();

        MaaS360RemoteService agent = MaaS360RemoteService.Stub.asInterface(app.agent);
        // The status is fetched over IPC and passed to the listener as a REMOVE_MDM_CONTROL event,
        // which must empty the stored policy and turn kiosk off.
        MaaS360IPCUtils.notifyListener(MaaS360IPCUtils.getRemoveMDMControlStatus(agent, AgentInstaller.sharedSecret(agent)),
                Event.REMOVE_MDM_CONTROL);
        assertTrue(PolicyDao.getInstance(app).getAllPolicyValues().isEmpty());
        assertKioskOff();
    }

    /**
     * Shared check that kiosk is fully undone: the launcher is disabled and not the default,
     * accessibility is off, no status bar flags are set, and USB mass storage and multi-window are
     * turned back on.
     */
    private void assertKioskOff() {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(kiosk));
        assertFalse(KioskPolicyValidations.isKioskDefaultLauncher());
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));
        assertEquals(0, statusBarFlags());
        assertEquals("1", Settings.Global.getString(app.getContentResolver(), Settings.Global.USB_MASS_STORAGE_ENABLED));
        assertEquals("1", Settings.System.getString(app.getContentResolver(), "multiwindow_key_enabled"));
    }

    private int statusBarFlags() {
        // Looks up the status bar service by its raw name "statusbar" and returns the disable
        // flags recorded by its shadow.
        return ((ShadowStatusBarManager) Shadow.extract(app.getSystemService("statusbar"))).getDisableFlags();
    }

    private int reboots() {
        return shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted();
    }

    /**
     * Builds a window-state change as if an activity of pkg had come to the front; the
     * accessibility service reacts to this event.
     */
    private static AccessibilityEvent event(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".SomeActivity");
        return event;
    }
}
