/*
 * Asks the MaaS service for a selective wipe, sending the current time wrapped in MaaS360SSOTime
 * and written with the shared secret.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;

/**
 * Service method to request a selective wipe.
 * 
 * 
 */
public class RequestSelectiveWipeMethod extends MaaS360RemoteMethod {


    @Override
    protected void executeRemoteMethod(MaaS360SDKContextWrapper context, String sharedSecret,
            MaaS360RemoteService remoteService) throws Exception {
        // The time is taken when the connection is ready, not when this request object was
        // created.
        long time = System.currentTimeMillis();
        remoteService.requestSelectiveWipe(Utils.writeToParcel(sharedSecret, new MaaS360SSOTime(time)));
    }

    @Override
    protected Event getRemoteEvent() {
        // This event is not one of the base class exemptions, so a blocked container fails
        // authentication for this request.
        return Event.REQUEST_SELECTIVE_WIPE;
    }
}
