/*
 * Wraps PendingIntent's getActivity, getBroadcast and getService. Each public method passes an
 * Operation to getPendingIntent, which performs the request through getPendingIntentForOp. On API
 * 17 and above, a result whose creator uid differs from this app's uid is cancelled and requested
 * once more.
 */
package com.zalrenex.maas360.android.utilities;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalrenex.maas360.util.Maas360Logger;

/**
 * A helper class for creating PendingIntents.
 * On API 17 and above, a PendingIntent whose creator uid differs from this app's uid
 * is cancelled and recreated.
 */
public class Maas360PendingIntent {

    private static final String LOG_TAG = Maas360PendingIntent.class.getSimpleName();

    /**
     * Selects which PendingIntent factory getPendingIntentForOp calls.
     */
    private enum Operation {
        GET_ACTIVITY,
        GET_SERVICE,
        GET_BROADCAST
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static PendingIntent getPendingIntent(Operation op, Context ctx, int requestCode,
            Intent intent, int flags, Bundle options) {
        // Depending on the flags, the system may return an existing matching PendingIntent here
        // rather than a new one.
        PendingIntent pIntent = getPendingIntentForOp(op, ctx, requestCode, intent, flags, options);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            /*
             * The PendingIntent returned by the above call could have been created from a different app's uid.
             */
            if (pIntent != null && ctx.getApplicationInfo().uid != pIntent.getCreatorUid()) {
                Maas360Logger.i(LOG_TAG, "Received a pending intent from older uid, cancel and creating a new one");
                // Cancelling is needed first; without it, the second request would return the same
                // existing PendingIntent again. The second result is not checked again.
                pIntent.cancel();
                pIntent = getPendingIntentForOp(op, ctx, requestCode, intent, flags, options);
            }
        }
        return pIntent;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static PendingIntent getPendingIntentForOp(Operation op, Context ctx, int requestCode,
            Intent intent, int flags, Bundle options) {
        PendingIntent pIntent;
        switch (op) {
        case GET_ACTIVITY:
            // The options bundle is passed only for activities on API 16 and above. Older
            // versions, and the service and broadcast paths, drop it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pIntent = PendingIntent.getActivity(ctx, requestCode, intent, flags, options);
            } else {
                pIntent = PendingIntent.getActivity(ctx, requestCode, intent, flags);
            }
            break;
        case GET_SERVICE:
            pIntent = PendingIntent.getService(ctx, requestCode, intent, flags);
            break;
        case GET_BROADCAST:
            pIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, flags);
            break;
        default:
            // Reached only if a constant is added to Operation without a matching case.
            throw new UnsupportedOperationException("Unknown operation requested: " + op);
        }
        return pIntent;
    }

    public static PendingIntent getActivity(Context ctx, int requestCode, Intent intent, int flags) {
        // Passes null options, so this overload behaves the same on every API level.
        return getPendingIntent(
                Operation.GET_ACTIVITY, ctx, requestCode, intent, flags, /*options=*/ null);
    }

    public static PendingIntent getActivity(
            Context ctx, int requestCode, Intent intent, int flags, Bundle options) {
        // The options bundle takes effect only on API 16 and above.
        return getPendingIntent(
                Operation.GET_ACTIVITY, ctx, requestCode, intent, flags, options);
    }

    public static PendingIntent getBroadcast(Context ctx, int requestCode, Intent intent, int flags) {
        return getPendingIntent(
                Operation.GET_BROADCAST, ctx, requestCode, intent, flags, /*options=*/ null);
    }

    public static PendingIntent getService(Context ctx, int requestCode, Intent intent, int flags) {
        return getPendingIntent(
                Operation.GET_SERVICE, ctx, requestCode, intent, flags, /*options=*/ null);
    }

}
