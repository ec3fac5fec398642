/*
 * Ties an activity's lifecycle, service lookups and outgoing intents to the policy held by the
 * default MaaS360DLPSDK. onCreate and onResume set or clear FLAG_SECURE when screenshot
 * auto-enforcement is on, then may wipe app data on a rooted device. getSystemService hands
 * clipboard and notification services to MaaS360SystemServiceUtils, and filterIntent and
 * filterIntents pass intents through MaaS360DLPSDKUtils.processIntent, reporting when none remain.
 * While no SDK instance exists, the SDK-reading paths skip enforcement and return their input
 * unchanged.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager.LayoutParams;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * An internal class for intercepting activity lifecycle methods.
 */
public class MaaS360DLPSDKActivityUtils {

    public static final MaaS360DLPSDKActivityUtils sharedInstance = new MaaS360DLPSDKActivityUtils();
    private static final String TAG = MaaS360DLPSDKActivityUtils.class.getSimpleName();

    public void onCreate(final Activity activity) {
        if (MaaS360DLPSDK.getInstance() != null) {
            // getAutoEnforceInfo is dereferenced unchecked, so the SDK must have been built with a
            // non-null IDLPPolicyAutoEnforceInfo.
            if (MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictScreenshot()) {
                enforceRestrictScreenshot(activity);
            }
        }
        // Runs even without an SDK instance; the check then only logs.
        handleRootedDeviceRestriction(activity.getApplicationContext());
    }

    public void onResume(final Activity activity) {
        if (MaaS360DLPSDK.getInstance() != null) {
            if (MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictScreenshot()) {
                enforceRestrictScreenshot(activity);
            }
        }
        handleRootedDeviceRestriction(activity.getApplicationContext());
    }

    public void onUserInteraction(final Activity activity) {
    }

    /**
     * Callers check for the SDK first; clearing the flag as well as setting it lets a policy
     * change take effect on the next resume.
     */
    private void enforceRestrictScreenshot(final Activity activity) {
        if (MaaS360DLPSDK.getInstance().isRestrictScreenshot()) {
            activity.getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Returns null both for a null service and for any name other than the two clipboard names and
     * the notification service; name must be non-null.
     */
    public Object getSystemService(final Object service, final Activity activity,
            final String name) {
        if (service == null) {
            return null;
        }
        if (name.equals(Context.CLIPBOARD_SERVICE) || name.equals("clipboardEx")) {
            return MaaS360SystemServiceUtils
                    .handleCopyPasteRestriction(activity.getApplicationContext(), service,
                            CopyPasteRestrictionChecker.getInstance(), name);
        } else if (name.equals(Context.NOTIFICATION_SERVICE)) {
            return MaaS360SystemServiceUtils
                    .handleNotificationRestriction(activity.getApplicationContext(), service, name);
        }
        return null;
    }

    public Intent[] filterIntents(final Activity activity, final Intent[] intents) {
        if (MaaS360DLPSDK.getInstance() == null) {
            Maas360Logger.d(TAG, "DLP SDK instance null.");
            return intents;
        }

        if (MaaS360DLPSDK.getInstance() != null) {
            final List<Intent> newIntents = new ArrayList<Intent>();
            // A null from processIntent drops that intent, and the kept ones stay in their order;
            // intents itself must be non-null.
            for (final Intent intent : intents) {
                final Intent intentToCheck = MaaS360DLPSDKUtils.processIntent(activity, intent);
                if (intentToCheck != null) {
                    newIntents.add(intentToCheck);
                }
            }
            // For example, two intents that both come back null leave the list empty, so the
            // activity is told no app was found and null is returned instead of an empty array.
            if (newIntents.isEmpty()) {
                MaaS360DLPSDKUtils.handleNoAppFoundForIntent(activity);
                return null;
            } else {
                return newIntents.toArray(new Intent[0]);
            }
        } else {
            Maas360Logger.d(TAG, "DLP SDK instance null.");
        }
        return intents;
    }

    public Intent filterIntent(final Activity activity, final Intent intent) {
        if (MaaS360DLPSDK.getInstance() == null) {
            Maas360Logger.d(TAG, "DLP SDK instance null.");
            return intent;
        }

        final Intent processedIntent = MaaS360DLPSDKUtils.processIntent(activity, intent);
        // A null result is reported and returned as null, as filterIntents does when nothing
        // survives.
        if (processedIntent == null) {
            MaaS360DLPSDKUtils.handleNoAppFoundForIntent(activity);
            return null;
        }

        return processedIntent;
    }

    protected void handleRootedDeviceRestriction(final Context context) {
        final MaaS360DLPSDK dlpSDKInstance = MaaS360DLPSDK.getInstance();
        if (dlpSDKInstance != null) {
            // Wiping needs all three: the rooted-device policy on, a rooted device, and
            // auto-enforcement of that restriction.
            if (dlpSDKInstance.isRestrictRootedDevice() && MaaS360DLPSDKUtils.isDeviceRooted()) {
                final IDLPPolicyAutoEnforceInfo enforceInfo = dlpSDKInstance.getAutoEnforceInfo();
                if (enforceInfo.shouldAutoEnforceRootedDeviceRestriction()) {
                    Maas360Logger.i(TAG, "Device rooted and restriction is on. Applying rooted device" +
                            " restriction.");
                    MaaS360DLPSDKUtils.wipeAppData(context);
                }
            }
        }else{
            Maas360Logger.i(TAG,"SDK not yet initialized.");
        }
    }
}
