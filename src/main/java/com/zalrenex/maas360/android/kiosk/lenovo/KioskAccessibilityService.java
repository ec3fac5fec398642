package com.zalrenex.maas360.android.kiosk.lenovo;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.List;
import java.util.Map;

/**
 * This service will be started as Accessibility Service will block/interrupt foreground application.<br/>
 * This action will be triggered only user doing certain operation in curent foreground application.<br/>
 * This service checks if current foreground application is in white listed application package names.<br/>
 * If it is white listed application then it will consider it as allowed or else it will consider this 
 * foreground application as blocked.<br/>
 * If this foreground application is blocked it will bring the last allowed app or the home launcher to front.<br/>
 */
public class KioskAccessibilityService extends AccessibilityService {

    /** Name of logger */
    private static final String loggerName = KioskAccessibilityService.class.getSimpleName();

    /** Stores the white listed app package names */
    private AllowedApps allowedAppsData;

    /** Stores the last used app package name which is in white listed app list of packages */
    private String lastAllowedAppUsed;
    
    /**
     * Events without a package name or a class name are ignored.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Object used to store names of packages, Activity names come in the form of strings
        CharSequence packageNameCharSequence = event.getPackageName();
        CharSequence classNameCharSequence = event.getClassName();

        if (packageNameCharSequence != null && classNameCharSequence != null) {
            String packageName = packageNameCharSequence.toString();
            String className = classNameCharSequence.toString();
            // This list is null until updateAllowedApps has run in onServiceConnected.
            List<String> whiteList = allowedAppsData.getAllowedPackageNames();
            // Any event from an unlisted package, including a view gaining focus, sends the user
            // back.
            if (whiteList.contains(packageName)) {
                // Remembered so that a later blocked app can be replaced by the most recent
                // allowed one.
                lastAllowedAppUsed = packageName;
            } else {
                Maas360Logger.i(loggerName, "Blocking application : " + packageName + "  Activity : "
                            + className + " since it is not in the allowed list");
                    moveToFront();
            }
        }
    }

    /** Moves the last allowed app, or else the Home Screen, to foreground */
    protected void moveToFront() {
        // Dismisses system dialogs, such as the notification shade, before switching apps.
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeDialog);
        Intent intent = null;

        /*
         * Set the App to be in the top of all the Apps on the Home Screen (Equivalent to pressing home key)
         */
        PackageManager packageManager = getPackageManager();

        try {
            // This app is never relaunched here. If no allowed app has been seen yet, or only this
            // one, the home screen is shown instead.
            if (TextUtils.isEmpty(lastAllowedAppUsed)
                || lastAllowedAppUsed.equals(getPackageName())) {
                openHomeLauncher();
            } else {
                intent = packageManager.getLaunchIntentForPackage(lastAllowedAppUsed);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Maas360Logger.e(loggerName, "Launcher Acitvity for package " + lastAllowedAppUsed
                            + " not found.");
                    openHomeLauncher();
                }
            }
        } catch (Exception e) {
            // Launch failures are only logged, and nothing else is brought to the front.
            Maas360Logger.e(loggerName, "Package  not installed! Error:" + e);
        }

    }
    
    private void openHomeLauncher() {
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeDialog); 
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("LAUNCH_APP",true);
                startActivity(intent);
            }
        } catch (Exception e) {
            Maas360Logger.e(loggerName, "Package  not installed!", e);
        }
    }

    @Override
    public void onInterrupt() {
        // No action to handle interruptions
    }

    /**
     * The allowed list is rebuilt from the current policy values each time the service connects.
     */
    @Override
    public void onServiceConnected() {

        // Initialize configuration for this service
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // We are only interested in window state changes and views gaining focus
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                          | AccessibilityEvent.TYPE_VIEW_FOCUSED;
        // We are only interested in generic feedback
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // We want to be encounter events in just 100 milliseconds
        info.notificationTimeout = 100;

        // Get allowed applications data
        allowedAppsData = AllowedApps.getInstance();
        Map<String, String> policyMap = PolicyDao.getInstance(getApplicationContext()).getAllPolicyValues();
        String blockMultiWindow = policyMap.get("blockMultiWindow");
        String hideStatusBar = policyMap.get("hideStatusBar");
	String blockTaskManager = policyMap.get("blockTaskManager");
        boolean isMultiWindowAllowed = false, isSystemUIAllowed = false;
        // Each block policy takes effect only when its value is "YES", in any letter case. A
        // missing or different value leaves the feature allowed.
        if (blockMultiWindow == null || !blockMultiWindow.equalsIgnoreCase("YES")) {
           isMultiWindowAllowed = true;
        }
        // System UI stays blocked only when both hideStatusBar and blockTaskManager are "YES".
        // Either one unset or not "YES" allows it.
        if (hideStatusBar == null || !hideStatusBar.equalsIgnoreCase("YES")) {
           isSystemUIAllowed = true;
        }
	if (blockTaskManager == null || !blockTaskManager.equalsIgnoreCase("YES")) {
           isSystemUIAllowed = true;
        }
        allowedAppsData.updateAllowedApps(this, isSystemUIAllowed, isMultiWindowAllowed);
        
        // Sets the configuration of service
        setServiceInfo(info);

        Maas360Logger.i(loggerName, "Accessibility Service connected");
    }
}
