package com.zalrenex.maas360sdk.service;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.eg.EnterpriseGatewayServiceState;
import com.zalrenex.maas360.android.dlpsdk.eg.IEnterpriseGatewayListener;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;

/**
 * Stands between the app and the DLP SDK's EnterpriseGatewayService. MaaS360SDKContextWrapper
 * creates it once and sets it as the gateway service's listener. The access code always comes
 * from the SDK's current policy, and state changes go on to the SDK listener.
 */
public class EnterpriseGatewayServiceProxy implements IEnterpriseGatewayService,
        IEnterpriseGatewayListener {

    private static final String LOG_TAG = EnterpriseGatewayServiceProxy.class.getSimpleName();

    /**
     * Nothing is started when the SDK is not activated; the failure is only logged.
     */
    @Override
    public void connect(String domain, String username, String password) {
        try {
            MaaS360Policy policy = MaaS360SDKContextWrapper.getSharedInstance(false).getPolicy();
            Maas360Logger.i(LOG_TAG, "Connecting to Enterprise gateway");
            MaaS360DLPSDK.getInstance().getEnterpriseGatewayService()
                    .connect(policy.getEGAccessCode(), domain, username, password);
        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(LOG_TAG, "Not connecting to Enterprise gateway. SDK not activated");
        }
    }

    @Override
    public void disconnect() {
        Maas360Logger.i(LOG_TAG, "Disconnecting Enterprise gateway");
        MaaS360DLPSDK.getInstance().getEnterpriseGatewayService().disconnect();
    }

    /**
     * A policy with the gateway turned off drops any connection.
     */
    public void onPolicyUpdate(MaaS360Policy policy) {
        if (!policy.isEGEnabled()) {
            Maas360Logger.i(LOG_TAG, "Enterprise gateway disabled in policy");
            disconnect();
        }
    }

    /**
     * The SDK listener is told even while the SDK is not activated, e.g. of the disconnect that
     * a deactivation causes.
     */
    @Override
    public void onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState newState) {
        try {
            MaaS360SDKContextWrapper.getSharedInstance(true).getListener()
                    .onEnterpriseGatewayStateUpdated(newState);
        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(LOG_TAG, "SDK not initialized. Gateway state " + newState
                    + " not reported");
        }
    }
}
