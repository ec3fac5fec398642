/*
 * Reacts to broadcasts for the kiosk app by matching the intent action. An activation broadcast
 * starts SDK initialization with the application singleton. A pending-actions broadcast, or any
 * other intent that decodes to a policy-change event, makes the application run its policy-change
 * handling. Anything else is only logged.
 */
package com.zalrenex.maas360.android.kiosk.lenovo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.android.kiosk.lenovo.MaaS360SDKPolicyAutoEnforceInfo;
import com.zalrenex.maas360.android.kiosk.lenovo.Maas360LenovoKioskApplication;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

public class LenovoKioskPolicyUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = LenovoKioskPolicyUpdateReceiver.class.getSimpleName();
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Maas360Logger.i(TAG, "Received intent: "+action);
        // Only the activation action is matched ignoring case; the pending-actions action below is
        // compared exactly.
        if(action != null && "com.zalrenex.maas360.android.MAAS360_ACTIVATED".equalsIgnoreCase(action)) {
            // Initialization failures are caught and logged, so onReceive returns normally instead
            // of throwing out of the receiver.
            try {
                Maas360Logger.i(TAG, "Requesting to initialize the SDK");
                MaaS360SDK.initSDK(Maas360LenovoKioskApplication.getInstance(), "appKey", "licenseKey", Maas360LenovoKioskApplication.getInstance(), new MaaS360SDKPolicyAutoEnforceInfo());
            } catch (Exception e) {
                Maas360Logger.e(TAG, "Exception while initializing SDK", e);
            }
        } else if("com.zalrenex.maas360.android.kioskModeActionsPending".equals(action)){
            // This takes the same path as a decoded POLICY_CHANGE event, with null as the
            // argument.
            Maas360LenovoKioskApplication.getInstance().onPolicyChange(null);
        }else {
            // Intents matching neither action are decoded into an Event; only POLICY_CHANGE leads
            // to any work.
            final Event event = Utils.getEvent(intent);
            if (event == Event.POLICY_CHANGE) {
                    Maas360Logger.i(TAG, "On Policy Change");
                    Maas360LenovoKioskApplication.getInstance().onPolicyChange(null);
            }
        }
    }
}
