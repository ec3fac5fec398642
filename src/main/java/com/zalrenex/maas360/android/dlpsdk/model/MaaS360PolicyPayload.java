package com.zalrenex.maas360.android.dlpsdk.model;

import java.util.Set;

/**
 * One payload of the JSON policy, read with Gson. Flags missing from the JSON stay false and a
 * missing app list stays null.
 */
public class MaaS360PolicyPayload {

    private String payloadName;
    private boolean disableCopyPaste;
    private boolean restrictFileExport;
    private boolean restrictScreenshot;
    private Set<String> openWithApps;
    private boolean restrictJailbrokenDevice;

    public String getPayloadName() {
        return payloadName;
    }

    public boolean isDisableCopyPaste() {
        return disableCopyPaste;
    }

    public boolean isRestrictFileExport() {
        return restrictFileExport;
    }

    public boolean isRestrictScreenshot() {
        return restrictScreenshot;
    }

    public Set<String> getOpenWithApps() {
        return openWithApps;
    }

    public boolean isRestrictJailbrokenDevice() {
        return restrictJailbrokenDevice;
    }
}
