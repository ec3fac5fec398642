/*
 * Runs the kiosk home activity under Robolectric. Opening it with the home intent lays out its
 * content, copies the user-app package into PolicyDao, enables the launcher component and starts
 * the user app. Ten home intents in a row open the admin passcode dialog. A wrong passcode closes
 * the dialog and launches the user app again. The configured passcode leaves kiosk: it starts the
 * system home, finishes the activity and disables the launcher.
 */
package com.zalrenex.maas360.android.kiosk.lenovo.ui;

import static com.zalrenex.maas360.android.kiosk.lenovo.KioskHost.policy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zalrenex.maas360.android.kiosk.lenovo.KioskHost;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360.android.kiosk.lenovo.R;
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class Maas360LenovoKioskActivityTest {
    private static final String USER_APP = "com.example.kioskuser";
    private KioskHostApplication app;

    @Before
    public void setUp() {
        app = (KioskHostApplication) RuntimeEnvironment.getApplication();
        KioskHost.installApp(app, USER_APP, 1);
    }

    @Test
    public void homeShowsLayoutCopiesPolicyAndLaunchesUserApp() {
        policy("isKioskModeEnabled", "YES", "kioskUserAppPackageName", USER_APP);
        Maas360LenovoKioskActivity activity =
                Robolectric.buildActivity(Maas360LenovoKioskActivity.class, KioskHost.home()).setup().get();

        // The first child of the content frame must be a FrameLayout, which shows the kiosk layout
        // was set.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        assertEquals(USER_APP, PolicyDao.getInstance(app).getAllPolicyValues().get("kioskUserAppPackageName"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, Maas360LenovoKioskActivity.class)));
        assertEquals(USER_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tenHomePressesAskForThePasscode() {
        // adminDefinedPasscode is the value the dialog's submit compares against.
        policy("isKioskModeEnabled", "YES", "kioskUserAppPackageName", USER_APP, "enableAdminBypass", "YES",
                "adminDefinedPasscode", "2468");
        ActivityController<Maas360LenovoKioskActivity> controller =
                Robolectric.buildActivity(Maas360LenovoKioskActivity.class, KioskHost.home()).setup();

        Dialog dialog = pressHomeTenTimes(controller);
        // A wrong code dismisses the dialog and launches the user app again.
        submit(dialog, "1111");
        assertFalse(dialog.isShowing());
        assertEquals(USER_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        dialog = pressHomeTenTimes(controller);
        submit(dialog, "2468");
        // The right code starts exactly one activity, a home intent, and nothing after it.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, Maas360LenovoKioskActivity.class)));
    }

    /**
     * Sends nine home intents and checks that no dialog is showing, then sends a tenth and checks
     * that one is, so the dialog needs exactly ten presses. Started activities are cleared before
     * returning, so the caller sees only what the passcode submit starts.
     */
    private Dialog pressHomeTenTimes(ActivityController<Maas360LenovoKioskActivity> controller) {
        for (int i = 0; i < 9; i++) {
            KioskHost.newIntent(controller, KioskHost.home());
        }
        Dialog early = ShadowDialog.getLatestDialog();
        assertFalse(early != null && early.isShowing());
        KioskHost.newIntent(controller, KioskHost.home());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(app).clearNextStartedActivities();
        return dialog;
    }

    /**
     * Types the passcode into the dialog's field and clicks its submit button.
     */
    private static void submit(Dialog dialog, String passcode) {
        ((EditText) dialog.findViewById(R.id.kiosk_admin_password_passowrd)).setText(passcode);
        dialog.findViewById(R.id.kiosk_admin_password_submit_button).performClick();
    }
}
