/*
 * Handles two actions on an IntentService worker thread. One action enables the kiosk launcher
 * activity component. The other enables the component and then starts the kiosk through an
 * implicit activity intent. Other actions are only logged. enableKioskLauncher is public and
 * static, so it can be called with any Context, not just from this service.
 */
package com.zalrenex.maas360.android.kiosk.lenovo.intenthandlers;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.kiosk.lenovo.ui.Maas360LenovoKioskActivity;
import com.zalrenex.maas360.util.Maas360Logger;

public class KioskIntentHandler extends IntentService {

    /**
     * Action requesting that the kiosk launcher component be enabled.
     */
    public static final String REQUEST_KIOSK_LAUNCHER_ENABLE = "com.zalrenex.maas360.android.kiosk.KIOSK_ENABLE";

    /**
     * Action requesting that the kiosk launcher be enabled and its activity
     * started.
     */
    public static final String START_KIOSK_LAUNCHER_ACTIVITY = "com.zalrenex.maas360.android.kiosk.startKioskLauncherActivity";

    private static final String loggerName = KioskIntentHandler.class.getSimpleName();

    /**
     * IntentService uses this string to name its worker thread.
     */
    public KioskIntentHandler() {
        super("KioskIntentHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Maas360Logger.i(loggerName, "Received intent with action : " + action);
        if (REQUEST_KIOSK_LAUNCHER_ENABLE.equals(action)) {
            enableKioskLauncher(this);
        }
        else if (START_KIOSK_LAUNCHER_ACTIVITY.equals(action)) {
            // The component is enabled before the activity start is requested, so it is already
            // enabled when the launch intent is sent.
            enableKioskLauncher(this);
            startLenovoKioskActivity(this);
        }
    }

    private void startLenovoKioskActivity(Context mContext) {
        try {
            // The intent names only an action, so whichever activity declares that action handles
            // it. If none does, the resulting exception is caught and logged.
            Intent launchLenovoKiosk = new Intent(
                    "com.zalrenex.maas360.android.lenovo.kiosk.NEW_APP_AVAILABLE");
            // The flag is needed because the activity is started from a Service context rather
            // than an Activity.
            launchLenovoKiosk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(launchLenovoKiosk);
        }
        catch (Exception ex) {
            Maas360Logger.e(loggerName, "Exception while launching kiosk app", ex);
        }
    }

    public static void enableKioskLauncher(Context mContext) {

        Maas360Logger.i(loggerName, "Enabling Kiosk app Launcher component.");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        PackageManager packageManager = mContext.getPackageManager();
        ComponentName kioskComponentName = new ComponentName(mContext,
                Maas360LenovoKioskActivity.class);

        // DONT_KILL_APP keeps the app's process running while the component state changes.
        packageManager.setComponentEnabledSetting(kioskComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        packageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
    }
}
