package com.zalrenex.maas360sdk.appwrap.activities;

import android.app.Activity;
import android.content.Intent;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.appwrap.MaaS360AppWrapApplication;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.util.MaaS360SSOActivityUtils;

/**
 * Lifecycle hooks of the app-wrap activity bases. On top of what MaaS360SSOActivityUtils does for
 * every SDK activity (screenshot restriction, rooted device restriction, SSO masking, wrapped
 * system services and intent filtering), it keeps the wrapped app behind the blocking screen
 * while MaaS360AppWrapApplication blocks its UI, and offers the enterprise gateway prompt.
 */
public class MaaS360AppWrapActivityUtils extends MaaS360SSOActivityUtils {

    private static final String TAG = MaaS360AppWrapActivityUtils.class.getSimpleName();

    public static final MaaS360AppWrapActivityUtils sharedInstance = new MaaS360AppWrapActivityUtils();

    /**
     * The block is checked first, so an app that comes to the foreground after a block was decided
     * in the background (e.g. activation failing before its first activity showed) gets the
     * blocking screen, and the SSO mask launched below is then dropped by filterIntent.
     */
    @Override
    public void onResume(Activity activity) {
        MaaS360AppWrapApplication.getSharedInstance().showBlockingUIIfNecessary(false);
        super.onResume(activity);
    }

    /**
     * While the UI is blocked every launch from the app's activities is dropped, as the
     * application drops its own.
     */
    @Override
    public Intent[] filterIntents(Activity activity, Intent[] intents) {
        if (MaaS360AppWrapApplication.getSharedInstance().isUIAccessBlocked()) {
            Maas360Logger.e(TAG, "App UI access blocked. Not allowing start activities call");
            return null;
        }
        return super.filterIntents(activity, intents);
    }

    @Override
    public Intent filterIntent(Activity activity, Intent intent) {
        if (MaaS360AppWrapApplication.getSharedInstance().isUIAccessBlocked()) {
            Maas360Logger.e(TAG, "App UI access blocked. Not allowing start activity call");
            return null;
        }
        return super.filterIntent(activity, intent);
    }

    /**
     * Shows the enterprise gateway login dialog when the policy enables the gateway.
     *
     * @param needAppForegroundCheck
     *            true to show the dialog only while the app is in the foreground
     */
    public void promptForEnterpriseGatewayConnection(boolean needAppForegroundCheck) {
        try {
            MaaS360Policy policy = MaaS360SDK.getPolicy();
            if (policy != null && policy.isEGEnabled()) {
                MaaS360AppWrapApplication.getSharedInstance().showEnterpriseGatewayDialog(
                        needAppForegroundCheck);
            } else {
                Maas360Logger.i(TAG, "EG is disabled in policy");
            }
        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(TAG, "Not prompting for EG. SDK not activated");
        }
    }
}
