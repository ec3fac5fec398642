package com.zalrenex.maas360sdk.appwrap;

import com.zalrenex.maas360.android.dlpsdk.IMaaS360SDKNotificationConfig;

/**
 * Notification configuration of the app-wrap layer, handed to initSDK by the activator task. A
 * wrapped app configures nothing of its own, so the SDK keeps its default behaviour.
 */
public class MaaS360AppWrapBlockingNotificationConfig implements IMaaS360SDKNotificationConfig {

    private static final MaaS360AppWrapBlockingNotificationConfig sInstance = new MaaS360AppWrapBlockingNotificationConfig();

    private MaaS360AppWrapBlockingNotificationConfig() {
    }

    /**
     * @return the single instance the activator task hands to initSDK
     */
    public static MaaS360AppWrapBlockingNotificationConfig getInstance() {
        return sInstance;
    }
}
