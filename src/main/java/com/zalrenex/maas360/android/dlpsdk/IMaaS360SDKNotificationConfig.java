package com.zalrenex.maas360.android.dlpsdk;

/**
 * Notification configuration that the app hands to the SDK (MaaS360SDK.initSDK and
 * setBlockingNotification); the DLP SDK keeps it. Null stands for the default notification.
 */
public interface IMaaS360SDKNotificationConfig {
}
