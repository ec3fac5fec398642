package com.zalrenex.maas360.android.kiosk.lenovo;

import com.zalrenex.maas360sdk.external.IMaaS360SDKPolicyAutoEnforceInfo;

/**
 * For a client, which does not want to use the SDKs auto-enforcement functionality
 * this Impl class can be used, which always returns false.
 */

public class MaaS360SDKPolicyAutoEnforceInfo implements
        IMaaS360SDKPolicyAutoEnforceInfo {

    /**
     * Holds no state, so every instance behaves the same.
     */
    public MaaS360SDKPolicyAutoEnforceInfo() {
    }

    /**
     * Every override returns a constant false and reads no policy or state, so results never
     * change between calls or instances.
     */
    @Override
    public boolean shouldAutoEnforceRestrictCopyPaste() {
        return false;
    }

    @Override
    public boolean shouldAutoEnforceRestrictScreenshot() {
        return false;
    }

    @Override
    public boolean shouldAutoEnforceEnterpriseGateway() {
        return false;
    }

    @Override
    public boolean shouldAutoEnforceRestrictExport() {
        return false;
    }

    @Override
    public boolean shouldAutoEnforceRootedDeviceRestriction() {
        return false;
    }

    @Override
    public boolean shouldAutoEnforceSSO() {
        return false;
    }

    @Override
    public boolean shouldAutoEnforceSelectiveWipe() {
        return false;
    }
}
