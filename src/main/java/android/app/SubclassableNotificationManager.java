package android.app;

import android.content.Context;

/**
 * Opens NotificationManager's package-private constructor to subclasses outside this package, so
 * that the DLP SDK's notification wrapper is itself a NotificationManager and callers who cast the
 * notification service to one keep working. This works where the app's classes and the framework's
 * share one class loader, as under the test host.
 */
public abstract class SubclassableNotificationManager extends NotificationManager {

    protected SubclassableNotificationManager(Context context) {
        super(context, null);
    }
}
