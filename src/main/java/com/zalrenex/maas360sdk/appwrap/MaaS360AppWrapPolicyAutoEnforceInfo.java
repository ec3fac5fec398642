package com.zalrenex.maas360sdk.appwrap;

import com.zalrenex.maas360sdk.external.IMaaS360SDKPolicyAutoEnforceInfo;

/**
 * Auto-enforcement info of the app-wrap layer. A wrapped app has no SDK code of its own to apply
 * any policy, so the SDK enforces every one of them by itself: each method returns true.
 */
public class MaaS360AppWrapPolicyAutoEnforceInfo implements IMaaS360SDKPolicyAutoEnforceInfo {

    private static final MaaS360AppWrapPolicyAutoEnforceInfo sInstance = new MaaS360AppWrapPolicyAutoEnforceInfo();

    private MaaS360AppWrapPolicyAutoEnforceInfo() {
    }

    /**
     * @return the single instance the activator task hands to initSDK
     */
    public static MaaS360AppWrapPolicyAutoEnforceInfo getInstance() {
        return sInstance;
    }

    @Override
    public boolean shouldAutoEnforceRestrictCopyPaste() {
        return true;
    }

    @Override
    public boolean shouldAutoEnforceRestrictScreenshot() {
        return true;
    }

    @Override
    public boolean shouldAutoEnforceRestrictExport() {
        return true;
    }

    @Override
    public boolean shouldAutoEnforceRootedDeviceRestriction() {
        return true;
    }

    @Override
    public boolean shouldAutoEnforceEnterpriseGateway() {
        return true;
    }

    @Override
    public boolean shouldAutoEnforceSSO() {
        return true;
    }

    @Override
    public boolean shouldAutoEnforceSelectiveWipe() {
        return true;
    }
}
