/*
 * Checks that the secure notification wrapper holds back notifications posted while the container
 * is locked and lets them through once it is unlocked. The SDK object is built with suppression
 * turned on. Each lock update is then followed by a post through the application's notification
 * service and a count of what reached the system service underneath.
 */
package com.zalrenex.maas360.android.dlpsdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360sdk.appwrap.MaaS360AppWrapPolicyAutoEnforceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    // the secure application's notification service while the container is locked and unlocked
    @Test
    public void notificationsAreHeldBackWhileTheContainerIsLocked() {
        Application app = RuntimeEnvironment.getApplication();
        // the wrapper lives as long as the process; this test's app starts without one
        NotificationManager.setInstance(null);
        MaaS360DLPSDK dlp = new MaaS360DLPSDK(app, MaaS360AppWrapPolicyAutoEnforceInfo.getInstance());
        // Without this flag the lock update below would hold nothing back, and the first count
        // would be 1 instead of 0.
        dlp.setShouldSuppressNotificationsOnContainerLock(true);
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is read from the base context rather than the application, so it shows only
        // the posts that got past the application-level service.
        ShadowNotificationManager shown = shadowOf(
                (android.app.NotificationManager) app.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = new Notification.Builder(app, "mail")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("New mail").build();

        dlp.onContainerLockUpdate(true);
        notifications.notify(1, notification);
        // The post with id 1, made under the lock, reaches nothing.
        assertEquals(0, shown.size());

        dlp.onContainerLockUpdate(false);
        notifications.notify(2, notification);
        // After unlocking, only the new post with id 2 is present; the held-back id 1 is not
        // delivered later.
        assertEquals(1, shown.size());
        assertNotNull(shown.getNotification(2));
    }
}
