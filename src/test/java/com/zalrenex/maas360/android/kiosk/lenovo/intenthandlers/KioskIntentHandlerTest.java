/*
 * Drives KioskIntentHandler's two requests through AgentInstaller.startIntentService. The enable
 * request re-enables the kiosk launcher component. The start request re-enables it too and starts
 * an intent that resolves to the kiosk activity. Once that intent is handed to the running
 * activity, the activity copies the new user-app package into PolicyDao and launches that app.
 */
package com.zalrenex.maas360.android.kiosk.lenovo.intenthandlers;

import static com.zalrenex.maas360.android.kiosk.lenovo.KioskHost.policy;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHost;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.android.kiosk.lenovo.ui.Maas360LenovoKioskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class KioskIntentHandlerTest {

    @Test
    public void enableAndStartKioskLauncher() {
        KioskHostApplication app = (KioskHostApplication) RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName kiosk = new ComponentName(app, Maas360LenovoKioskActivity.class);
        // The launcher is disabled first so that the enable request has a visible effect.
        pm.setComponentEnabledSetting(kiosk, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        AgentInstaller.startIntentService(app, KioskIntentHandler.class, KioskIntentHandler.REQUEST_KIOSK_LAUNCHER_ENABLE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(kiosk));

        // A running kiosk activity is needed to receive the intent that the second request starts.
        ActivityController<Maas360LenovoKioskActivity> controller =
                Robolectric.buildActivity(Maas360LenovoKioskActivity.class, KioskHost.home()).setup();
        // The launcher is reset and the policy is pointed at a newly installed app, so both the
        // re-enable and the switch of app can be observed.
        pm.setComponentEnabledSetting(kiosk, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        KioskHost.installApp(app, "com.example.newapp", 1);
        policy("kioskUserAppPackageName", "com.example.newapp");
        shadowOf(app).clearNextStartedActivities();

        AgentInstaller.startIntentService(app, KioskIntentHandler.class, KioskIntentHandler.START_KIOSK_LAUNCHER_ACTIVITY);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(kiosk));
        Intent open = shadowOf(app).getNextStartedActivity();
        // The started intent is checked by resolving it, so it must reach the kiosk activity
        // through the package manager.
        assertEquals(Maas360LenovoKioskActivity.class.getName(), pm.resolveActivity(open, 0).activityInfo.name);
        // Handing the intent to the running activity is what copies the policy value and launches
        // the app checked next.
        KioskHost.newIntent(controller, open);
        assertEquals("com.example.newapp", PolicyDao.getInstance(app).getAllPolicyValues().get("kioskUserAppPackageName"));
        assertEquals("com.example.newapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
