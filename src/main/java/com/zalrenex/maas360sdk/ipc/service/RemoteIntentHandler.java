/*
 * Receives broadcasts and routes them. A full package removal may deactivate the SDK when it
 * concerns the MaaS app. Any other intent that Utils.getEvent maps to an Event is passed to the
 * MaaS service through a HandleEventUpdateMethod run by the shared SDK context. Intents it cannot
 * map, and events that arrive while the SDK context is unavailable, are logged and dropped.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.util.DeactivationReason;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;

/**
 * Listens for intents sent by the MaaS360 Service
 * We currently handle package removal and event update intents.
 *
*/
public class RemoteIntentHandler extends BroadcastReceiver {
    private static final String TAG = RemoteIntentHandler.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Maas360Logger.d(TAG, "Received Intent " + intent.getAction());
            if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
                Uri appUri = intent.getData();
                String packageName = null;
                if (appUri != null) {
                    // For a package URI, the scheme-specific part is the bare package name.
                    packageName = appUri.getSchemeSpecificPart();
                }
                try {
                    MaaS360SDKContextWrapper sdkContext = MaaS360SDKContextWrapper
                            .getSharedInstance(false);
                    // When a MaaS package is recorded, only that package's removal deactivates.
                    // When none is recorded and getInstalledMaaSAppPackageName also returns null,
                    // any full removal deactivates.
                    boolean deactivateSDK = false;
                    String installedMaaSAppPackageName = sdkContext.getInstalledMaaSApp();
                    if (installedMaaSAppPackageName != null) {
                        if (packageName != null && packageName.equals(installedMaaSAppPackageName))
                            deactivateSDK = true;
                    } else if (sdkContext.getInstalledMaaSAppPackageName() == null)
                        deactivateSDK = true;

                    if (deactivateSDK) {
                        Maas360Logger.i(TAG, "MaaS uninstalled. Deactivating SDK.");
                        // The SDK state is deactivated first, and then the app's listener, if one
                        // is registered, is told the reason.
                        sdkContext.onSDKDeactivated(SelectiveWipeReasons.MAAS_NOT_INSTALLED);
                        if (sdkContext.getListener() != null) {
                            sdkContext.getListener().onMaaSDeactivated(
                                    DeactivationReason.MAAS_UNINSTALLED);
                        } else {
                            Maas360Logger.i(TAG, "Listener not registered.");
                        }
                    }
                } catch (MaaS360SDKNotActivatedException e) {
                    // Removal broadcasts that arrive before activation change nothing.
                    Maas360Logger.i(TAG, "SDK not activated, ignoring package removed broadcast.");
                }
            } else {
                Event event = Utils.getEvent(intent);
                if (event == null) {
                    Maas360Logger.d(TAG, "Don't know how to handle intent " + intent);
                } else {
                    Maas360Logger.i(TAG, "Received event " + event.name() + " from MaaS");
                    MaaS360SDKContextWrapper sdkContext;
                    try {
                        // Wipe events fetch the context with true and all other events with false.
                        if (Utils.isAWipeEvent(event)) {
                            sdkContext = MaaS360SDKContextWrapper.getSharedInstance(true);
                        } else {
                            sdkContext = MaaS360SDKContextWrapper.getSharedInstance(false);
                        }
                    } catch (MaaS360SDKNotActivatedException e) {
                        Maas360Logger.e(TAG, "SDK is not activated. Ignoring " + event.name());
                        return;
                    }

                    // The event goes through the authentication path in MaaS360RemoteMethod, where
                    // the method's getRemoteEvent decides whether a blocked container still gets
                    // through.
                    sdkContext.executeRemoteMethod(new HandleEventUpdateMethod(event));
                }
            }
        }
    }
}
