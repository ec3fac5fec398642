package com.zalrenex.maas360.android.dlpsdk.notification;

import android.app.Notification;
import android.app.SubclassableNotificationManager;
import android.content.Context;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.util.Maas360Logger;

/**
 * The notification service the DLP SDK hands out in place of the platform's (see
 * MaaS360SystemServiceUtils.handleNotificationRestriction). It passes the app's notifications on
 * to the platform NotificationManager it wraps, and holds them back while the container is locked
 * and the policy suppresses notifications on container lock. Held-back notifications are dropped,
 * not posted later. It is an android.app.NotificationManager, so callers may cast it to one.
 */
public class NotificationManager extends SubclassableNotificationManager {

    private static final String loggerName = NotificationManager.class.getSimpleName();
    private static NotificationManager instance;
    private final android.app.NotificationManager mNotificationManager;

    public NotificationManager(Context context, android.app.NotificationManager notificationManager) {
        super(context);
        mNotificationManager = notificationManager;
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    public static void setInstance(NotificationManager notificationManager) {
        instance = notificationManager;
    }

    @Override
    public void notify(int id, Notification notification) {
        notify(null, id, notification);
    }

    @Override
    public void notify(String tag, int id, Notification notification) {
        if (isSuppressingNotifications()) {
            Maas360Logger.i(loggerName, "Container locked, notification held back: tag=" + tag + " id=" + id);
            return;
        }
        mNotificationManager.notify(tag, id, notification);
    }

    @Override
    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

    @Override
    public void cancel(String tag, int id) {
        mNotificationManager.cancel(tag, id);
    }

    @Override
    public void cancelAll() {
        mNotificationManager.cancelAll();
    }

    /**
     * Without a DLP SDK instance nothing is suppressed.
     */
    private boolean isSuppressingNotifications() {
        MaaS360DLPSDK dlpSdk = MaaS360DLPSDK.getInstance();
        return dlpSdk != null && dlpSdk.isShouldSuppressNotificationsOnContainerLock()
                && dlpSdk.isContainerLocked();
    }
}
