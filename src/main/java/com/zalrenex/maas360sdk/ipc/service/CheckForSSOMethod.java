package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;

/**
 * Asks the MaaS service for SSO while the container is locked. The service answers later with a
 * CONTAINER_SSO_LOCK_UPDATE event.
 */
public class CheckForSSOMethod extends MaaS360RemoteMethod {

    @Override
    protected void executeRemoteMethod(MaaS360SDKContextWrapper context, String sharedSecret,
            MaaS360RemoteService remoteService) throws Exception {
        // Recorded before the call, so checkForSSO skips further checks for the next 5 s.
        long time = System.currentTimeMillis();
        context.updateLastSSOCheckTime(time);
        remoteService.checkForSSO(Utils.writeToParcel(sharedSecret, new MaaS360SSOTime(time)));
    }

    @Override
    protected Event getRemoteEvent() {
        return Event.CHECK_FOR_SSO;
    }
}
