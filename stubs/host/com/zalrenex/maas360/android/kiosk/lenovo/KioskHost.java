/*
 * Host side of the kiosk runs and tests: what Android does around the kiosk app that Robolectric
 * leaves to the caller: other apps present on the device, HOME presses, and a new intent handed
 * to the resumed singleTask kiosk activity.
 */
package com.zalrenex.maas360.android.kiosk.lenovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;

import org.robolectric.android.controller.ActivityController;

public final class KioskHost {

    private KioskHost() {
    }

    /** Puts kiosk policy rows (name, value, name, value, ...) into the agent stand-in. */
    public static void policy(String... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            AgentState.putRow(FirstPartyAppDataProvider.KIOSK_POLICY_PREFS, nameValues[i], nameValues[i + 1]);
        }
    }

    /** Puts an app with a launcher activity (pkg.MainActivity) on the device. */
    public static void installApp(Context context, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The intent of a HOME press. */
    public static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** A new intent for the resumed activity: paused, handed the intent, resumed. */
    public static void newIntent(ActivityController<?> controller, Intent intent) {
        controller.pause().newIntent(intent).resume();
    }
}
