/*
 * Reads the stored kiosk policy map from PolicyDao and applies it to the device. applyPolicy
 * either tears kiosk mode down through disableKioskMode, or turns it on: it makes the kiosk
 * activity the preferred home screen, enables the kiosk accessibility service, zeroes the
 * animation scales, and writes the multi-window, USB/ADB and status bar settings. It then installs
 * any of three packages whose installed versionCode is below the policy version, and finally
 * reboots if a restart is pending. Every helper is static and works through the application
 * singleton's context, and most catch and log their own exceptions so one failed setting does not
 * stop the rest. A policy switch counts as on only when its value equals YES, ignoring case.
 */
package com.zalrenex.maas360.android.kiosk.lenovo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.android.kiosk.lenovo.ui.Maas360LenovoKioskActivity;
import com.zalrenex.maas360.android.wifiListener.utils.WifiUtils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KioskPolicyValidations {
    private static final String TAG = KioskPolicyValidations.class.getSimpleName();
    /**
     * Every policy switch is compared to this with equalsIgnoreCase, so "yes" or "Yes" also turn a
     * switch on, while a missing key or any other text counts as off.
     */
    private static final String YES = "YES";

    /**
     * Bit flags that are OR'd together in applyPolicy and handed to StatusBarManager.disable
     * through setStatusManagerFlags; passing 0 instead lifts every restriction.
     */
    public static final int DISABLE_EXPAND = 0x00010000;
    public static final int DISABLE_NOTIFICATION_ICONS = 0x00020000;
    public static final int DISABLE_NOTIFICATION_ALERTS = 0x00040000;
    public static final int DISABLE_NOTIFICATION_TICKER = 0x00080000;
    public static final int DISABLE_SYSTEM_INFO = 0x00100000;
    public static final int DISABLE_RECENT  = 0x01000000;
    public static final int DISABLE_SEARCH  = 0x02000000;

    /**
     * Re-evaluates the whole policy from the DAO on each call, so it can be run repeatedly; each
     * setting is written again rather than compared with the current device state.
     */
    public static void applyPolicy() {
        PolicyDao policyDao = PolicyDao.getInstance(Maas360LenovoKioskApplication.getInstance());
        Map<String, String> allPolicyValues = policyDao.getAllPolicyValues();

        Maas360Logger.i(TAG, "Policy Values:" + allPolicyValues);

        // An admin-disabled kiosk returns before anything is touched, so the device keeps whatever
        // state the last evaluation left, including the admin bypass flag.
        String isAdminDisabledKiosk = allPolicyValues.get("isAdminDisabledKioskMode");
        if (!TextUtils.isEmpty(isAdminDisabledKiosk)
                && isAdminDisabledKiosk.equalsIgnoreCase(YES)) {
            Maas360Logger.i(TAG, "Admin disabled kiosk mode, so skip reevaluating Kiosk policies");
            return;
        }

        // The bypass flag is set before the kiosk-enabled check, so it is refreshed even on the
        // path that disables kiosk mode.
        String showAdminBypass = allPolicyValues.get("enableAdminBypass");
        if (showAdminBypass != null && showAdminBypass.equalsIgnoreCase(YES)) {
            Maas360LenovoKioskActivity.shouldAllowAdminBypass = true;
        } else {
            Maas360LenovoKioskActivity.shouldAllowAdminBypass = false;
        }

        String isPolicyApplied = allPolicyValues.get("isKioskModeEnabled");

        // A missing isKioskModeEnabled value, any value other than YES, or a pending disable
        // action all lead to a full teardown instead of enforcement.
        if (isPolicyApplied == null || !isPolicyApplied.equalsIgnoreCase(YES)
                || isDisableKioskModeActionPending(allPolicyValues)) {
            disableKioskMode();
            return;
        }

        // Setting the home default comes first, because setHomeDefault also re-enables the kiosk
        // activity that disableKioskMode turns off.
        setHomeDefault();
        enableAccessibilityService();

        // Disable animations
        toggleAnimations(true);

        checkAutoRebootDevice(allPolicyValues);

        // Tracks the inverse of blockMultiWindow so that AllowedApps can be told whether
        // multi-window is allowed.
        boolean isMultiWindowAllowed = false;
        String multiWindow = allPolicyValues.get("blockMultiWindow");
        if (multiWindow != null && multiWindow.equalsIgnoreCase(YES)) {
            toggleMultiWindow(true);
        } else {
            isMultiWindowAllowed = true;
            toggleMultiWindow(false);
        }

        // Enable disable USB storage and ADB
        String disableUsb = allPolicyValues.get("disableUSB");
        if (disableUsb != null && disableUsb.equalsIgnoreCase(YES)) {
            toggleUSB(true);
        } else {
            toggleUSB(false);
        }

        // The flag starts with no restriction and gathers bits from three policies. For example,
        // blockTaskManager YES, hideStatusBar absent and hideStatusBarExpansion YES give
        // 0x01000000 | 0x00010000 = 0x01010000, and isSystemUIAllowed ends up true through the
        // status bar branch.
        int flag = 0; // StatusBarManager.DISABLE_NONE;
        // This becomes true if either the task manager is not blocked or the status bar is not
        // hidden; it stays false only when both are enforced.
        boolean isSystemUIAllowed = false;

		String taskManagerBlock = allPolicyValues.get("blockTaskManager");
        if (taskManagerBlock != null && taskManagerBlock.equalsIgnoreCase(YES)) {
			flag = flag | DISABLE_RECENT;
        } else {
			isSystemUIAllowed = true;
		}
		
        String hideNavBar = allPolicyValues.get("hideNavigationBar");
        if (hideNavBar != null && hideNavBar.equalsIgnoreCase(YES)) {
            // Hiding the navigation bar sets DISABLE_RECENT as well, but it does not clear
            // isSystemUIAllowed; only the task manager and status bar policies affect that value.
            flag = flag | DISABLE_RECENT | DISABLE_SEARCH | DISABLE_EXPAND;
        }

        String hideStatusBar = allPolicyValues.get("hideStatusBar");
        if (hideStatusBar != null && hideStatusBar.equalsIgnoreCase(YES)) {
            flag = flag | DISABLE_EXPAND | DISABLE_NOTIFICATION_ALERTS | DISABLE_NOTIFICATION_ICONS
                    | DISABLE_NOTIFICATION_TICKER | DISABLE_SYSTEM_INFO;
        } else {
			isSystemUIAllowed = true;
		}

        String hideStatusExp = allPolicyValues.get("hideStatusBarExpansion");

        if (hideStatusExp != null && hideStatusExp.equalsIgnoreCase(YES)) {
            flag = flag | DISABLE_EXPAND;
        }

        Maas360Logger.i(TAG, "Setting flag to: " + flag);
        setStatusManagerFlags(flag);
		
		// Runs after the status bar flags are applied and receives the two permission results
		// computed above.
		AllowedApps.getInstance().updateAllowedApps(Maas360LenovoKioskApplication.getInstance(), isSystemUIAllowed, isMultiWindowAllowed);

        // Each of the three package/version/path triples follows the same rule: install from the
        // policy path only when isLatestAppAvailable reports the installed copy is missing or
        // older. An empty name or version skips the install.
        String userApkPackageName = allPolicyValues.get("kioskUserAppPackageName");
        String userApkVersion = allPolicyValues.get("kioskUserAppVersion");
        if (!isLatestAppAvailable(userApkPackageName, userApkVersion)) {
            String userApkPath = allPolicyValues.get("kioskUserAppPath");
            install(userApkPath);
        }

        String kioskApkPackageName = allPolicyValues.get("kioskAppPackageName");
        String kioskApkVersion = allPolicyValues.get("kioskAppVersion");

        if (!isLatestAppAvailable(kioskApkPackageName, kioskApkVersion)) {
            String kioskApkPath = allPolicyValues.get("kioskAppPath");
            install(kioskApkPath);
        }

        String agentApkPackageName = allPolicyValues.get("agentPackageName");
        String agentApkVersion = allPolicyValues.get("agentVersion");
        if (!isLatestAppAvailable(agentApkPackageName, agentApkVersion)) {
            String agentApkPath = allPolicyValues.get("agentApkPath");
            install(agentApkPath);
        }

        // Runs last so that all settings and installs finish before a pending reboot.
        restartDeviceActionPending(allPolicyValues);
    }

    /**
     * The isAutoRebootDeviceEnabled policy only starts or stops Wi-Fi monitoring in WifiUtils; no
     * reboot is triggered here.
     */
    private static void checkAutoRebootDevice(Map<String, String> policies) {
        String autoReboot = policies.get("isAutoRebootDeviceEnabled");
        if (YES.equalsIgnoreCase(autoReboot)) {
            WifiUtils.startMonitoringWifi();
        } else {
            WifiUtils.stopMonitoringWifi();
        }
    }

    private static boolean isDisableKioskModeActionPending(Map<String, String> policies) {
        String disableKioskMode = policies.get("isDisableKioskModeActionPending");
        return !TextUtils.isEmpty(disableKioskMode) && YES.equalsIgnoreCase(disableKioskMode);
    }

    /**
     * The pending key is deleted before reboot is called, so the evaluation after the restart does
     * not find it and reboot again.
     */
    private static void restartDeviceActionPending(Map<String, String> policies) {
        String restartDeviceKiosk = policies.get("isRestartDeviceActionPending");
        if (!TextUtils.isEmpty(restartDeviceKiosk) && YES.equalsIgnoreCase(restartDeviceKiosk)) {
            PolicyDao policyDao = PolicyDao.getInstance(Maas360LenovoKioskApplication.getInstance());
            // Delete so this doesn't get executed repeatedly
            policyDao.delete("isRestartDeviceActionPending");
            Maas360Logger.i(TAG, "Restart device action executed");
            PowerManager pwrMgr = (PowerManager) Maas360LenovoKioskApplication.getInstance().getSystemService(
                    Context.POWER_SERVICE);

            pwrMgr.reboot(null);
        }
    }

    /**
     * Removes this app's service from the colon-separated ENABLED_ACCESSIBILITY_SERVICES list. The
     * ":"+service form is tried first so that only this entry goes and the separator before it
     * goes with it. If the name appears without a leading colon, the whole list is set to empty.
     * When the result is empty, the ACCESSIBILITY_ENABLED switch is also turned off.
     */
    private static void disableAccessibilityService() {
        try {
            String service = Maas360LenovoKioskApplication.getInstance().getPackageName()
                    + "/" + KioskAccessibilityService.class.getName();
            String enabled = Settings.Secure.getString(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabled != null && enabled.contains(":" + service)) {
                enabled = enabled.replace(":" + service, "");
            } else if (enabled != null && enabled.contains(service)) {
                enabled = "";
            }
            Settings.Secure.putString(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabled);
            if(TextUtils.isEmpty(enabled)) {
                Settings.Secure.putInt(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            }
            Maas360Logger.i(TAG, "Disabled Kiosk Accessibility service:" + enabled);
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception while disabling accessibility service", e);
        }
    }

    /**
     * Turns ACCESSIBILITY_ENABLED on before writing the service list. The list is written only
     * when it is empty or does not already contain the service name, so repeated calls leave an
     * existing entry as it is.
     */
    private static void enableAccessibilityService() {
        try {
            Settings.Secure.putInt(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED, 1);
            String service = Maas360LenovoKioskApplication.getInstance().getPackageName()
                    + "/" + KioskAccessibilityService.class.getName();
            String enabled = Settings.Secure.getString(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(enabled)) {
                Settings.Secure.putString(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service);
                Settings.Secure.getString(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            } else if (!enabled.contains(service)) {
                Settings.Secure.putString(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service);
                Settings.Secure.getString(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            }
            // This logs the value read before any write, not the value just stored.
            Maas360Logger.i(TAG, "Enabled Kiosk Accessibility service:" + enabled);
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception while enabling accessibility service", e);
        }
    }

    /**
     * One switch controls both USB mass storage and ADB: disable writes 0 to both, and otherwise
     * both get 1. A SecurityException from writing Global settings is caught and logged.
     */
    private static void toggleUSB(boolean disable) {
        try {
            Settings.Global.putInt(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Global.USB_MASS_STORAGE_ENABLED, disable ? 0 : 1);
            Settings.Global.putInt(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Global.ADB_ENABLED, disable ? 0 : 1);
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception while toggle USB", e);
        }
    }

    /**
     * The reboot decision is taken from the window animation scale before the writes. For example,
     * a scale of 1.0 with disable true, or 0.0 with disable false, sets reboot. If the setting
     * cannot be read, reboot stays false and the three scales are still written.
     */
    private static void toggleAnimations(boolean disable) {
        try {
            boolean reboot = false;
            try {
                float scale = Settings.Global.getFloat(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                        Settings.Global.WINDOW_ANIMATION_SCALE);
                if ((scale > 0.0f && disable) || (scale == 0.0f && !disable)) {
                    reboot = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                Maas360Logger.e(TAG, "Error fetching window animation scale", e);
            }

            // All three scales get the same value: 0.0 when disabling, 1.0 when enabling.
            Settings.Global.putFloat(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Global.WINDOW_ANIMATION_SCALE, disable ? 0.0f : 1.0f);
            Settings.Global.putFloat(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Global.TRANSITION_ANIMATION_SCALE, disable ? 0.0f : 1.0f);
            Settings.Global.putFloat(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, disable ? 0.0f : 1.0f);

            if (reboot) {
                Maas360Logger.i(TAG, "Preparing to reboot device");
                PowerManager pwrMgr = (PowerManager) Maas360LenovoKioskApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                pwrMgr.reboot(null);
            }
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception while changing animation settings", e);
        }
    }

    /**
     * Undoes what applyPolicy enables. It clears the preferred home before it disables the kiosk
     * activity, and it resets the status bar to flag 0. It does not restore the animation scales.
     */
    public static void disableKioskMode() {
        WifiUtils.stopMonitoringWifi();

        clearLauncherDefaults();

        disableAccessibilityService();

        setStatusManagerFlags(0);

        // Enable multi window
        toggleMultiWindow(false);

        // Enable USB
        toggleUSB(false);

        disableKioskLauncher();

        Maas360Logger.i(TAG, "Kiosk mode disabled");
    }

    /**
     * The preferred activity is registered against every current home activity with the highest
     * match value among them, so the kiosk activity wins over all of them. enableKioskLauncher
     * runs first, because queryIntentActivities with flags 0 leaves out disabled components. Any
     * failure is logged at info level without the exception.
     */
    private static void setHomeDefault() {
        try {
            enableKioskLauncher();
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ComponentName myActivity = new ComponentName(
                    Maas360LenovoKioskApplication.getInstance().getPackageName(), Maas360LenovoKioskActivity.class.getName());
            PackageManager pm = Maas360LenovoKioskApplication.getInstance().getPackageManager();
            List<ResolveInfo> homeActivities = pm.queryIntentActivities(intent, 0);
            ComponentName[] set = new ComponentName[homeActivities.size()];
            int bestMatch = 0;
            for (int i = 0; i < set.length; i++) {
                set[i] = new ComponentName(homeActivities.get(i).activityInfo.packageName,
                        homeActivities.get(i).activityInfo.name);
                if (homeActivities.get(i).match > bestMatch) {
                    bestMatch = homeActivities.get(i).match;
                }
            }
            pm.addPreferredActivity(filter, bestMatch, set, myActivity);

            Maas360Logger.i(TAG, "Enabled Kiosk application as default launcher");
        } catch (Exception e) {
            Maas360Logger.i(TAG, "Exception while setting home");
        }
    }

    /**
     * Queries preferred activities only for this app's own package with an ACTION_MAIN/HOME
     * filter. A non-empty result is taken to mean the kiosk is set as the default home.
     */
    public static boolean isKioskDefaultLauncher() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> intentFilterList = new ArrayList<IntentFilter>();
        intentFilterList.add(intentFilter);

        List<ComponentName> componentNameList = new ArrayList<ComponentName>();
        PackageManager packageManager = Maas360LenovoKioskApplication.getInstance().getPackageManager();
        packageManager.getPreferredActivities(intentFilterList, componentNameList, Maas360LenovoKioskApplication.getInstance().getPackageName());

        // Assume that if a default launcher is chosen, this list will have a ComponentName object
        return (!componentNameList.isEmpty());
    }

    /**
     * Clears every preferred-activity entry owned by this package, including the home preference
     * added by setHomeDefault.
     */
    private static void clearLauncherDefaults() {
        PackageManager pm = Maas360LenovoKioskApplication.getInstance().getPackageManager();

        pm.clearPackagePreferredActivities(Maas360LenovoKioskApplication.getInstance().getPackageName());

        Maas360Logger.i(TAG, "Default Home launcher is cleared");
    }

    /**
     * StatusBarManager and its disable(int) method are reached by reflection on the "statusbar"
     * system service. Every failure, including a missing class or method, is logged and ignored,
     * so the status bar can stay unchanged without the caller knowing.
     */
    private static void setStatusManagerFlags(int flags) {
        Maas360Logger.i(TAG, "Status Manager Flag set to " + flags);

        Object statusbarService = Maas360LenovoKioskApplication.getInstance().getSystemService("statusbar");
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method disable = statusbarManager.getMethod("disable", int.class);
            disable.invoke(statusbarService, flags);
        } catch (ClassNotFoundException e) {
            Maas360Logger.e(TAG, "Exception while setting status: ", e);
        } catch (NoSuchMethodException e) {
            Maas360Logger.e(TAG, "Exception while setting status: ", e);
        } catch (IllegalAccessException e) {
            Maas360Logger.e(TAG, "Exception while setting status: ", e);
        } catch (IllegalArgumentException e) {
            Maas360Logger.e(TAG, "Exception while setting status: ", e);
        } catch (InvocationTargetException e) {
            Maas360Logger.e(TAG, "Exception while setting status: ", e);
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception while setting status: ", e);
        }
    }

    /**
     * Returns true, meaning "no install needed", when the package name or version is empty, and
     * also when the installed versionCode is at least the policy version. It returns false when
     * the package is not installed or is older. For example, installed 5 against policy "7" gives
     * false. The version must parse as an int; a NumberFormatException from parseInt is not caught
     * here and propagates to the caller.
     */
    private static boolean isLatestAppAvailable(String packageName, String version) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(version)) {

            ApplicationInfo info = null;
            try {
                info = Maas360LenovoKioskApplication.getInstance().getPackageManager()
                        .getApplicationInfo(packageName, 0);
                if (info == null) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Maas360Logger.e(TAG, "Exception while fetching app info: ", e);
                return false;
            }

            PackageInfo pInfo = null;
            try {
                pInfo = Maas360LenovoKioskApplication.getInstance().getPackageManager()
                        .getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Maas360Logger.e(TAG, "Exception while fetching package info: ", e);
                return false;
            }

            if (pInfo.versionCode < Integer.parseInt(version)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs "pm install -r" and blocks until the process exits, so applyPolicy waits for each
     * install. The exit status is not read, and I/O or interrupt errors are only logged.
     */
    private static void install(String path) {
        try {
            Process process = Runtime.getRuntime().exec(
                    new String[] {"pm", "install", "-r", path});
            process.waitFor();
        } catch (IOException e) {
            Maas360Logger.e(TAG, "Exception while installing: " + path, e);
        } catch (InterruptedException e) {
            Maas360Logger.e(TAG, "Exception while installing: " + path, e);
        }
    }

    /**
     * Writes the "multiwindow_key_enabled" System setting as 0 when disable is true and as 1
     * otherwise.
     */
    private static void toggleMultiWindow(boolean disable) {
        try {
            Settings.System.putInt(Maas360LenovoKioskApplication.getInstance().getContentResolver(),
                    "multiwindow_key_enabled", disable ? 0 : 1);
            Maas360Logger.i(TAG, "Multi window state:" + disable);
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception while toggle multi window", e);
        }
    }

    /**
     * Enabling the component uses DONT_KILL_APP, so the running process keeps going.
     * setHomeDefault depends on this call to make the activity resolvable as a home activity.
     */
    private static void enableKioskLauncher() {
        PackageManager pm = Maas360LenovoKioskApplication.getInstance().getPackageManager();
        ComponentName kioskComponentName = new ComponentName(
                Maas360LenovoKioskApplication.getInstance(),
                Maas360LenovoKioskActivity.class);
        pm.setComponentEnabledSetting(kioskComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Maas360Logger.i(TAG, "Kiosk Home Activity enabled");
    }

    /**
     * Disabling the component removes the kiosk activity from home resolution. It is the last step
     * of disableKioskMode, after the launcher preference has been cleared.
     */
    private static void disableKioskLauncher() {
        PackageManager pm = Maas360LenovoKioskApplication.getInstance().getPackageManager();
        ComponentName kioskComponentName = new ComponentName(
                Maas360LenovoKioskApplication.getInstance(),
                Maas360LenovoKioskActivity.class);
        pm.setComponentEnabledSetting(kioskComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        Maas360Logger.i(TAG, "Kiosk Home Activity disabled");
    }
}
