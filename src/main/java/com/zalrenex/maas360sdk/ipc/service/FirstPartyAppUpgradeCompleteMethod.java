/*
 * Reports to the remote service that a first-party app upgrade has completed, stamped with the
 * time the call runs.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;

/**
 * Tells the remote service that the first-party app upgrade has finished. It sends a timestamp,
 * parcelled with the shared secret, and the extras.
 */
public class FirstPartyAppUpgradeCompleteMethod extends MaaS360RemoteMethod {
    /**
     * Stored by reference and passed to the remote call unchanged; a null array is not checked and
     * is forwarded as null.
     */
    private final String mExtras[];

    public FirstPartyAppUpgradeCompleteMethod(final String[] extras) {
        this.mExtras = extras;
    }

    @Override
    protected void executeRemoteMethod(final MaaS360SDKContextWrapper maaS360SDKContextWrapper, final String sharedSecret,
                                       final MaaS360RemoteService maaS360RemoteService) throws Exception {
        // Milliseconds since the epoch, read when executeRemoteMethod runs rather than when the
        // object is built, so a delayed execution reports the later time.
        long upgradeTime = System.currentTimeMillis();
        maaS360RemoteService.onFirstPartyAppUpgradeComplete(Utils.writeToParcel(sharedSecret, new MaaS360SSOTime(upgradeTime)), mExtras);
    }

    @Override
    protected Event getRemoteEvent() {
        return Event.FIRST_PARTY_APP_UPGRADE_COMPLETE;
    }
}
