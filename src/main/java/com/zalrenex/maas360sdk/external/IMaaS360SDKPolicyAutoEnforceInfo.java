package com.zalrenex.maas360sdk.external;

import com.zalrenex.maas360.android.dlpsdk.IDLPPolicyAutoEnforceInfo;

/**
 * Implemented by the app and handed to MaaS360SDK.initSDK: tells which policies the SDK enforces
 * by itself. The DLP restrictions come from {@link IDLPPolicyAutoEnforceInfo}.
 */
public interface IMaaS360SDKPolicyAutoEnforceInfo extends IDLPPolicyAutoEnforceInfo {

    /**
     * @return true if the SDK masks the app and asks MaaS360 for SSO while the container is locked
     */
    boolean shouldAutoEnforceSSO();

    /**
     * @return true if the SDK wipes the app's data when a selective wipe is applied
     */
    boolean shouldAutoEnforceSelectiveWipe();
}
