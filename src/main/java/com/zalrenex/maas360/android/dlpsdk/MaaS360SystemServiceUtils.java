/*
 * Intercepts system-service lookups by name and hands back process-wide wrapper singletons in
 * place of the notification and clipboard managers. handleNotificationRestriction wraps the
 * platform notification manager on first use and returns that shared wrapper.
 * handleCopyPasteRestriction does the same for the standard clipboard and the "clipboardEx"
 * service, but only while the SDK instance exists and its auto-enforce info asks for copy/paste
 * restriction. Both return null for any other name or when a failure is caught, so a caller can
 * fall back to the unwrapped service.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.content.Context;
import android.sec.clipboard.ClipboardExManager;
import android.text.ClipboardManager;

import com.zalrenex.maas360.android.dlpsdk.notification.NotificationManager;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;
import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;
import com.zalrenex.maas360.copyblocker.SamsungClipboardManager;
import com.zalrenex.maas360.util.Maas360Logger;

public class MaaS360SystemServiceUtils {

    private static final String loggerName = MaaS360SystemServiceUtils.class.getSimpleName();
    
    /**
     * Returns null when name is not the notification service name or when building the wrapper
     * throws; a null name throws NullPointerException at equals, which is caught and logged, so
     * null is returned.
     */
    public static NotificationManager handleNotificationRestriction(
            Context context, Object service, String name) {
        NotificationManager notificationManager = null;
        try {
            if (name.equals(Context.NOTIFICATION_SERVICE)) {
                // The wrapper is built once, around the first platform manager passed in. Later
                // calls ignore service.
                if (NotificationManager.getInstance() == null) {
                    // If service is not a platform notification manager the cast throws
                    // ClassCastException, which the catch below turns into a null result.
                    NotificationManager.setInstance(new NotificationManager(
                            context, (android.app.NotificationManager) service));
                }
                notificationManager = NotificationManager.getInstance();
            }
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        return notificationManager;
    }
    
    /**
     * Returns the wrapper for name, or null when name matches neither clipboard service, when
     * enforcement is off, or when anything is thrown; Errors as well as exceptions are caught and
     * logged, so neither propagates to the caller.
     */
    public static Object handleCopyPasteRestriction(Context context,
            Object service, ICopypasteRestrictChecker checker, String name) {
        ClipboardManager customManager = null;
        try {
            if (name.equals(Context.CLIPBOARD_SERVICE)
                    || name.equals("clipboardEx")) {
                // Enforcement is checked on every call, so a wrapper built earlier is not returned
                // once enforcement is turned off.
                if (MaaS360DLPSDK.getInstance() != null
                        && MaaS360DLPSDK.getInstance().getAutoEnforceInfo()
                        .shouldAutoEnforceRestrictCopyPaste()) {
                    // Only the wrapper for name is built, once; the other one is left as it is.
                    if ((name.equals(Context.CLIPBOARD_SERVICE) ? CustomClipboardManager.getInstance()
                            : SamsungClipboardManager.getInstance()) == null) {
                        if (name.equals(Context.CLIPBOARD_SERVICE)) {
                            CustomClipboardManager.setInstance(new CustomClipboardManager(
                                    context, null, (android.content.ClipboardManager) service));
                        } else if (name.equals("clipboardEx")) {
                            SamsungClipboardManager.setInstance(new SamsungClipboardManager(
                                    context, null, (ClipboardExManager) service));
                        }
                        // checker is registered only when a wrapper is built.
                        CustomClipboardManager.setCopyPasteRestrictChecker(checker);
                    }
                    // The singleton is read again here so that a wrapper built by an earlier call
                    // is returned too.
                    if (name.equals(Context.CLIPBOARD_SERVICE)) {
                        customManager = CustomClipboardManager.getInstance();
                    } else if (name.equals("clipboardEx")) {
                        customManager = SamsungClipboardManager.getInstance();
                    }
                } else {
                    Maas360Logger
                            .d(loggerName,
                                    "Auto enforce mode disabled. Returning super call");
                }
            }
        } catch (Exception ex) {
            Maas360Logger.e(loggerName,
                    "Exception in getSystemService()", ex);
        } catch (Error ex) {
            Maas360Logger.e(loggerName,
                    "Error in getSystemService()", ex);
        }
        return customManager;
    }
}
