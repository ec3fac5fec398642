/*
 * The start of the kiosk app in Robolectric, its host here (not a test: run it by name):
 *   mvn -B test -Dtest=KioskStart -Dsurefire.failIfNoSpecifiedTests=false -Dkiosk.policy=PATH
 * Robolectric creates the Application from the manifest with the agent stand-in on the device;
 * the stand-in gets the kiosk policy rows of the properties file at PATH (default
 * stubs/host/kiosk.properties); Android sends HOME to the kiosk activity. Then it prints what the
 * app did: the activation results its SDK listener heard, the rows it stored in policy.db, what it
 * enforced and the apps it launched.
 */
package com.zalrenex.maas360.android.kiosk.lenovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.android.kiosk.lenovo.ui.Maas360LenovoKioskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class KioskStart {

    @Test
    public void start() throws Exception {
        KioskHostApplication app = (KioskHostApplication) RuntimeEnvironment.getApplication();
        String path = System.getProperty("kiosk.policy", "stubs/host/kiosk.properties");
        Properties policy = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            policy.load(in);
        }
        for (String key : policy.stringPropertyNames()) {
            AgentState.putRow(FirstPartyAppDataProvider.KIOSK_POLICY_PREFS, key, policy.getProperty(key));
        }
        String userApp = policy.getProperty("kioskUserAppPackageName");
        if (userApp != null) {
            KioskHost.installApp(app, userApp, Integer.parseInt(policy.getProperty("kioskUserAppVersion", "1")));
        }

        Robolectric.buildActivity(Maas360LenovoKioskActivity.class, KioskHost.home()).setup();
        AgentInstaller.deliver();

        PackageManager pm = app.getPackageManager();
        ComponentName kiosk = new ComponentName(app, Maas360LenovoKioskActivity.class);
        int launcherState = pm.getComponentEnabledSetting(kiosk);
        StringBuilder out = new StringBuilder("\n=== Kiosk app start ===\n");
        out.append("policy file: ").append(path).append('\n');
        out.append("agent stand-in: ").append(AgentInstaller.PACKAGE).append(" versionCode ")
                .append(AgentInstaller.VERSION_CODE).append('\n');
        out.append("activation results heard by the SDK listener: ").append(app.activationResults).append('\n');
        out.append("policy rows stored in policy.db: ")
                .append(new TreeMap<>(PolicyDao.getInstance(app).getAllPolicyValues())).append('\n');
        out.append("enforced:\n");
        out.append("  kiosk launcher component: ").append(launcherState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                ? "enabled" : launcherState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled" : "default").append('\n');
        out.append("  preferred HOME is the kiosk: ").append(KioskPolicyValidations.isKioskDefaultLauncher()).append('\n');
        out.append("  accessibility: enabled=").append(secure(app, Settings.Secure.ACCESSIBILITY_ENABLED))
                .append(" services=").append(secure(app, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)).append('\n');
        out.append("  animation scales (window/transition/animator): ")
                .append(global(app, Settings.Global.WINDOW_ANIMATION_SCALE)).append('/')
                .append(global(app, Settings.Global.TRANSITION_ANIMATION_SCALE)).append('/')
                .append(global(app, Settings.Global.ANIMATOR_DURATION_SCALE)).append('\n');
        out.append("  multi-window allowed: ").append(Settings.System.getString(app.getContentResolver(), "multiwindow_key_enabled")).append('\n');
        out.append("  USB mass storage / ADB: ").append(global(app, Settings.Global.USB_MASS_STORAGE_ENABLED)).append('/')
                .append(global(app, Settings.Global.ADB_ENABLED)).append('\n');
        out.append("  status bar disable flags: 0x").append(Integer.toHexString(
                ((ShadowStatusBarManager) Shadow.extract(app.getSystemService("statusbar"))).getDisableFlags())).append('\n');
        out.append("  allowed apps: ").append(AllowedApps.getInstance().getAllowedPackageNames()).append('\n');
        out.append("  Wi-Fi watchdog alarms: ").append(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size()).append('\n');
        out.append("  reboots: ").append(shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted()).append('\n');
        out.append("launched:\n");
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            out.append("  ").append(started).append('\n');
        }
        System.out.println(out);
    }

    private static String secure(Context context, String name) {
        return Settings.Secure.getString(context.getContentResolver(), name);
    }

    private static String global(Context context, String name) {
        return Settings.Global.getString(context.getContentResolver(), name);
    }
}
