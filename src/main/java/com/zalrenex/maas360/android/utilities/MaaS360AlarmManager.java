/*
 * Wraps Android's AlarmManager so every alarm call first logs the requesting tag, then acts
 * through the application context's AlarmManager. Most operations come in a direct form that runs
 * on the caller's thread and an Async form that queues the same work on one shared single-thread
 * executor. Exact alarms use setExact on API 19 and above and fall back to plain set below it,
 * where set already fires on time. The cancelAndSet variants clear any alarm matching the
 * PendingIntent before registering the new one.
 */
package com.zalrenex.maas360.android.utilities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wrapper class on top of ALarmManager to log all the Alarms in the system or to extend some the functionality of
 * AlarmManager
 */
public class MaaS360AlarmManager {
    private static final String TAG = MaaS360AlarmManager.class.getSimpleName();

    /**
     * One worker thread, so queued Async operations run one at a time in submission order;
     * cancelAsync then setAsync on the same intent executes cancel before set. A direct call made
     * after an Async call can still reach AlarmManager first.
     */
    private static final ExecutorService sAlarmOpExecutorService = Executors.newFixedThreadPool(1);

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void cancelAndSetExact(final String tag, Context context, final int type,
            final long triggerAtMillis, final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method: cancelAndSetExact");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        // Removes any alarm whose intent matches operation before the new one is registered.
        alarmManager.cancel(operation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            Maas360Logger.d(TAG, "os version less than 19, falling back to set");
            alarmManager.set(type, triggerAtMillis, operation);
        }

    }

    /**
     * Same steps as cancelAndSetExact, but only the manager lookup happens on the caller's thread;
     * cancel and set run later on the executor, so the method returns before either has happened.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void cancelAndSetExactAsync(final String tag, Context context, final int type,
            final long triggerAtMillis, final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method: cancelAndSetExactAsync");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        sAlarmOpExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                // Cancel and set share one task, so no other queued alarm operation can run
                // between them.
                alarmManager.cancel(operation);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(type, triggerAtMillis, operation);
                } else {
                    Maas360Logger.d(TAG, "os version less than 19, falling back to set");
                    alarmManager.set(type, triggerAtMillis, operation);
                }
            }
        });

    }

    /**
     * Cancels immediately on the caller's thread; alarms are matched by the PendingIntent, while
     * the tag is only logged.
     */
    public static void cancel(String tag, Context context, PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method: cancel");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        alarmManager.cancel(operation);
    }

    /**
     * Queued variant of cancel; an alarm whose time arrives before the task runs can still fire.
     */
    public static void cancelAsync(final String tag, Context context, final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method cancelAsync");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        sAlarmOpExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                alarmManager.cancel(operation);
            }
        });
    }

    /**
     * Passes type and trigger time straight to AlarmManager.set; from API 19 the system may
     * deliver such alarms late so it can batch them.
     */
    public static void set(final String tag, Context context, final int type, final long triggerAtMillis,
            final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method set");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        alarmManager.set(type, triggerAtMillis, operation);
    }

    /**
     * Arguments are captured as finals for the task, which registers the alarm later on the
     * executor thread.
     */
    public static void setAsync(final String tag, Context context, final int type, final long triggerAtMillis,
            final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method setAsync");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        sAlarmOpExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                alarmManager.set(type, triggerAtMillis, operation);
            }
        });
    }

    /**
     * On API 19 and above calls setExact directly; below that it delegates to set, which logs the
     * request a second time under "set".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExact(final String tag, Context context, final int type, final long triggerAtMillis,
            final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method setExact");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE));
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            Maas360Logger.d(TAG, "os version less than 19, falling back to set");
            set(tag, context, type, triggerAtMillis, operation);
        }
    }

    /**
     * On API 19 and above queues setExact on the executor; below that it delegates to setAsync,
     * which queues set instead, so in both branches the alarm is registered asynchronously, and on
     * older versions the request is logged twice.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExactAsync(final String tag, Context context, final int type, final long triggerAtMillis,
            final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method setExactAsync");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE));
            sAlarmOpExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    alarmManager.setExact(type, triggerAtMillis, operation);
                }
            });
        } else {
            Maas360Logger.d(TAG, "os version less than 19, falling back to setAsync");
            setAsync(tag, context, type, triggerAtMillis, operation);
        }

    }

    public static void setInexactRepeating(final String tag, int type, long triggerAtMillis, long intervalMillis,
            PendingIntent operation) {
        throw new UnsupportedOperationException();
    }

    public static void setInexactRepeatingAsync(final String tag, int type, long triggerAtMillis, long intervalMillis,
            PendingIntent operation) {
        throw new UnsupportedOperationException();
    }

    /**
     * Registers a repeating alarm on the caller's thread, handing the first trigger time and
     * interval to AlarmManager.setRepeating.
     */
    public static void setRepeating(final String tag, Context context, final int type, final long triggerAtMillis,
            final long intervalMillis, PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method: setRepeating");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setRepeating(type, triggerAtMillis, intervalMillis, operation);
        } else {
            Maas360Logger.d(TAG, "os version less than 19, falling back to set");
            alarmManager.setRepeating(type, triggerAtMillis, intervalMillis, operation);
        }
    }

    /**
     * Queues setRepeating on the executor, with the trigger time and interval passed through
     * unchanged.
     */
    public static void setRepeatingAsync(final String tag, Context context, final int type, final long triggerAtMillis,
            final long intervalMillis, final PendingIntent operation) {
        Maas360Logger.d(TAG, "Alarm requested by:" + tag + " for method: setRepeatingAsync");
        final AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE));
        sAlarmOpExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                Maas360Logger.d(TAG, "os version less than 19, falling back to set");
                alarmManager.setRepeating(type, triggerAtMillis, intervalMillis, operation);
            }
        });
    }

}
