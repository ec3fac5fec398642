package com.zalrenex.maas360.copyblocker;

/**
 * Tells the clipboard wrappers whether copy and paste is restricted at the moment of the call.
 */
public interface ICopypasteRestrictChecker {

    boolean isDataProtectionRestrictCopyPaste();
}
