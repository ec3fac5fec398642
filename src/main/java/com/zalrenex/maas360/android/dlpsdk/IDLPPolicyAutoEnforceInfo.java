package com.zalrenex.maas360.android.dlpsdk;

/**
 * Tells the DLP SDK which of its restrictions it enforces by itself. When a method returns false,
 * the app enforces that policy on its own.
 */
public interface IDLPPolicyAutoEnforceInfo {

    boolean shouldAutoEnforceRestrictCopyPaste();

    boolean shouldAutoEnforceRestrictScreenshot();

    boolean shouldAutoEnforceRestrictExport();

    boolean shouldAutoEnforceRootedDeviceRestriction();

    boolean shouldAutoEnforceEnterpriseGateway();
}
