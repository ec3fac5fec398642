/*
 * Posts and cancels notifications through a NotificationManager using a combined tag, "type" or
 * "type:tag", and records each posted (tag, id) pair under its type in a static map. Because of
 * that record, cancelAll with a type can later cancel every notification of that type that went
 * through this class. notify and cancel call the system first and update the map afterwards.
 * cancelAll with a null type clears the map and calls the manager's cancelAll. All map access goes
 * through synchronized static helpers, so updates are serialized on the class lock.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Notification;
import android.app.NotificationManager;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides mechanism to notify/cancel notification by type.
 */
public class Maas360NotificationManager {

    public static final String TYPE_MALWARE = "MALWARE";
    public static final String TYPE_MDM = "MDM";
    public static final String TYPE_EMAIL = "EMAIL";
    public static final String TYPE_CALENDAR = "CALENDAR";
    public static final String TYPE_CONTACTS = "CONTACTS";
    public static final String TYPE_TASKS = "TASKS";
    public static final String TYPE_DOCS = "DOCS";

    private static final String TAG = Maas360NotificationManager.class.getSimpleName();

    /** A map of notification type to NotificationId */
    private static final HashMap<String, Set<NotificationId>> sNotificationsByType =
                new HashMap<String, Set<NotificationId>>();

    /**
     * @see NotificationManager#notify(int, Notification)
     */
    public static void notify(NotificationManager notificationManager,
            String notificationType, int id, Notification notification) {
        notify(notificationManager, notificationType, null, id, notification);
    }

    /**
     * @see NotificationManager#notify(String, int, Notification)
     */
    public static void notify(NotificationManager notificationManager,
            String notificationType, String tag, int id, Notification notification) {
        Maas360Logger.i(TAG, "notify type=" + notificationType + " tag=" + tag + " id=" + id);
        // For example, type "EMAIL" with tag "inbox" posts under "EMAIL:inbox", and a null tag
        // posts under "EMAIL". cancel and removeNotifications must build the same string to hit
        // the same notification.
        notificationManager.notify(notificationType + (tag != null ? ":" + tag : ""), id, notification);
        addNotification(notificationType, tag, id);
    }

    /**
     * @see NotificationManager#cancel(int)
     */
    public static void cancel(NotificationManager notificationManager,
            String notificationType, int id) {
        cancel(notificationManager, notificationType, null, id);
    }

    /**
     * @see NotificationManager#cancel(String, int)
     */
    public static void cancel(NotificationManager notificationManager,
            String notificationType, String tag, int id) {
        Maas360Logger.i(TAG, "cancel type=" + notificationType + " tag=" + tag + " id=" + id);
        // Builds the same combined tag as notify; otherwise the system would not find the
        // notification to cancel.
        notificationManager.cancel(notificationType + (tag != null ? ":" + tag : ""), id);
        removeNotification(notificationType, tag, id);
    }

    /**
     * @see NotificationManager#cancelAll()
     */
    public static void cancelAll(NotificationManager notificationManager) {
        Maas360Logger.i(TAG, "cancelAll");
        // A null type is what makes removeNotifications clear every record and cancel everything.
        cancelAll(notificationManager, null);
    }

    /**
     * Cancel all known notifications for the given type.
     */
    public static void cancelAll(NotificationManager notificationManager, String notificationType) {
        Maas360Logger.i(TAG, "cancelAll type=" + notificationType);
        // Cancels only pairs recorded through this class. Notifications of the same type posted
        // another way stay visible.
        removeNotifications(notificationManager, notificationType);
    }

    private static synchronized void addNotification(String type, String tag, int id) {
        // Creates the set on first use for a type. Posting the same (tag, id) twice keeps one
        // entry, because NotificationId defines equality.
        Set<NotificationId> value = sNotificationsByType.get(type);
        if (value == null) {
            value = new HashSet<NotificationId>();
        }
        value.add(new NotificationId(tag, id));
        sNotificationsByType.put(type, value);
    }

    private static synchronized void removeNotification(String type, String tag, int id) {
        Set<NotificationId> value = sNotificationsByType.get(type);
        if (value != null) {
            // Finds the entry through NotificationId's equals and hashCode. An unknown type leaves
            // the map unchanged.
            value.remove(new NotificationId(tag, id));
            sNotificationsByType.put(type, value);
            return;
        }
    }

    private static synchronized void removeNotifications(
            NotificationManager notificationManager, String type) {
        if (type == null) {
            // The manager's cancelAll also removes this app's notifications that were never
            // recorded here.
            sNotificationsByType.clear();
            notificationManager.cancelAll();
        } else {
            Set<NotificationId> value = sNotificationsByType.get(type);
            if (value != null) {
                for (NotificationId notId : value) {
                    // Rebuilds the combined tag exactly as notify did for that pair.
                    if (notId.mTag != null) {
                        notificationManager.cancel(type + ":" + notId.mTag, notId.mId);
                    } else {
                        notificationManager.cancel(type, notId.mId);
                    }
                }
                // The key is removed after the loop rather than during it, so the iteration never
                // sees a modified map.
                sNotificationsByType.remove(type);
            }
        }
    }

    /**
     * A value key for the set. Two keys are equal when their ids match and their tags are both
     * null or equal strings.
     */
    private static class NotificationId {
        public String mTag;
        public int mId;
        public NotificationId(String tag, int id) {
            mTag = tag;
            mId = id;
        }
        @Override
        public boolean equals(Object object) {
            boolean equal = false;
            if (object != null && (object instanceof NotificationId)) {
                final NotificationId that = (NotificationId) object;
                if (mId == that.mId) {
                    if (mTag == null && that.mTag == null) {
                        equal = true;
                    } else if (mTag != null && that.mTag != null) {
                        equal = mTag.equals(that.mTag);
                    }
                }
            }
            return equal;
        }
        @Override
        public int hashCode() {
            // Consistent with equals, since equal keys build the same string. For example, tag "a"
            // with id 3 hashes "a:3", and a null tag with id 3 hashes "null:3".
            return (mTag + ":" + mId).hashCode();
        }
    }
}
