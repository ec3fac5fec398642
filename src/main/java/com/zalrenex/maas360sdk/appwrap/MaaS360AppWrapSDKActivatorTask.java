package com.zalrenex.maas360sdk.appwrap;

import android.os.AsyncTask;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

/**
 *  This class helps to
 *  Activate the MaaS360 SDK.
 *
 */
public class MaaS360AppWrapSDKActivatorTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
       super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Depends on sharedInstance having been set by the application constructor. The
            // listener passed in is the application's own field.
            MaaS360SDK.initSDK(MaaS360AppWrapApplication.sharedInstance,
                    getAppActivationKey(), getAppLicenseKey(),MaaS360AppWrapApplication.sharedInstance.sdkListener,
                    MaaS360AppWrapPolicyAutoEnforceInfo.getInstance(),
                    MaaS360AppWrapBlockingNotificationConfig.getInstance());
         } catch (Exception e) {
            // Log the error. Unless the SDK was already initialized, show a
            // blocking UI to prevent further access and wipe app data.
            String logger = "MaaS360AppWrapSDKActivatorTask";
            Maas360Logger.e(logger, e);
            String errorMessage = e.getMessage();
            // Matched on exact message text; a duplicate init is logged and not treated as a
            // failure.
            if ("SDK already initialized".equals(errorMessage)) {
                Maas360Logger.i(logger, errorMessage);
            } else {
                // Marked first so later showBlockingUIIfNecessary(false) calls also block. Then
                // the UI is blocked and app data wiped.
                MaaS360AppWrapApplication.sharedInstance.markSDKActivationFailed();
                MaaS360AppWrapApplication.sharedInstance.showBlockingUIIfNecessary(true);
                MaaS360DLPSDKUtils.wipeAppData(MaaS360AppWrapApplication.sharedInstance);
            }
        }       
        return null;
    }

    /**
     * @return Activation key for the app wrap SDK feature
     */
    public String getAppActivationKey() {
        return "";
    }

    /**
     * @return the MaaS360 SDK license key
     */
    public String getAppLicenseKey() {
        return "";
    }
}
