/*
 * Base Application that tracks foreground and background transitions and filters launches made
 * from the application context. A lifecycle callback clears mAppInBackground on the first resumed
 * activity after a background period, and onTrimMemory with TRIM_MEMORY_UI_HIDDEN sets it again.
 * Each transition calls the empty onAppForeground or onAppBackground hook meant for subclasses.
 * getSystemService tries a copy-paste substitute, then a notification substitute, then the
 * platform service. While restrict export is set and auto-enforced, each start method passes its
 * intents through MaaS360DLPSDKUtils.processIntent and shows a toast instead of launching when
 * none survive. onCreate publishes the static instance that the context-free createChooser
 * overload depends on.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zalrenex.maas360.android.dlpsdk.notification.NotificationManager;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that extends application and provides functionalities of DLP capabilities.
 */
public class MaaS360SecureApplication extends Application {

    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    private static MaaS360SecureApplication sharedInstance;
    private static final String loggerName = MaaS360SecureApplication.class.getSimpleName();
    /**
     * Starts true so the first activity resumed after process start fires onAppForeground;
     * volatile so reads on other threads see the latest write.
     */
    private volatile boolean mAppInBackground = true;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(loggerName, "onCreate()");
        sharedInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the first resume after a background period fires the hook; later resumes
                // find the flag already false.
                if (mAppInBackground) {
                    mAppInBackground = false;
                    onAppForeground();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    public boolean isAppInForeground() {
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the top one; the app counts as foreground if that task's top
        // activity belongs to this package, compared case-insensitively.
        List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (topActivity.getPackageName().equalsIgnoreCase(getPackageName())) {
                isForeground = true;
            }
        }

        return isForeground;
    }

    @Override
    public Object getSystemService(String name) {
        Object service;
        Maas360Logger.d(loggerName, "Call to getSystemService() " + name);
        try {
            // Copy-paste handling gets the first chance; null from it means it did not substitute
            // the service.
            service =
                    MaaS360SystemServiceUtils.handleCopyPasteRestriction(getApplicationContext(), super.getSystemService(name),
                            CopyPasteRestrictionChecker.getInstance(), name);
            if (service == null) {
                // Notification handling is tried next, and a second null falls back to the
                // platform service.
                NotificationManager notificationManager =
                        MaaS360SystemServiceUtils.handleNotificationRestriction(getApplicationContext(), super.getSystemService(name),
                                name);
                if (notificationManager != null) {
                    service = notificationManager;
                } else {
                    service = super.getSystemService(name);
                }
            }
        } catch (Exception e) {
            // Any Exception or Error while substituting still returns the plain service instead of
            // failing the caller.
            Maas360Logger.e(loggerName, "Exception in getSystemService()", e);
            service = super.getSystemService(name);
        } catch (Error e) {
            Maas360Logger.e(loggerName, "Error in getSystemService()", e);
            service = super.getSystemService(name);
        }
        return service;
    }

    public static MaaS360SecureApplication getApplication() {
        return sharedInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives once the app's UI is no longer visible, which marks the
        // switch to background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mAppInBackground = true;
            onAppBackground();
        }
    }

    /**
     * Empty hook for subclasses, called on the background-to-foreground transition.
     */
    protected void onAppForeground() {

    }

    protected void onAppBackground() {

    }

    @Override
    public void startActivities(Intent[] targetIntentArray) {
        // The null check comes first, so the policy getters are only called on an existing SDK
        // instance.
        if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isRestrictExport()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
            List<Intent> elements = new ArrayList<>();
            for (Intent targetIntent : targetIntentArray) {
                // Each intent is processed on its own and null results are dropped: with three
                // intents and one blocked, the other two still start.
                targetIntent = MaaS360DLPSDKUtils.processIntent(this, targetIntent);
                if (targetIntent != null) {
                    elements.add(targetIntent);
                }
            }
            if (elements.isEmpty()) {
                // Every intent was blocked, so only the toast is shown.
                MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                return;
            } else {
                try {
                    super.startActivities(elements.toArray(new Intent[0]));
                } catch (ActivityNotFoundException e) {
                    // A launch whose target no longer resolves ends in the same toast instead of
                    // an exception.
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        } else {
            Maas360Logger.d(loggerName, "Auto-enforce restrict export disabled.");
            // Without enforcement the original array goes straight to the framework.
            super.startActivities(targetIntentArray);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivities(Intent[] targetIntentArray, Bundle options) {
        // Same flow as the overload above, with options passed through.
        if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isRestrictExport()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
            List<Intent> elements = new ArrayList<>();
            for (Intent targetIntent : targetIntentArray) {
                targetIntent = MaaS360DLPSDKUtils.processIntent(this, targetIntent);
                if (targetIntent != null) {
                    elements.add(targetIntent);
                }
            }
            if (elements.isEmpty()) {
                MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                return;
            } else {
                try {
                    super.startActivities(elements.toArray(new Intent[0]), options);
                } catch (ActivityNotFoundException e) {
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        } else {
            Maas360Logger.d(loggerName, "Auto-enforce restrict export disabled.");
            super.startActivities(targetIntentArray, options);
        }
    }

    @Override
    public void startActivity(Intent targetIntent) {
        if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isRestrictExport()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
            // A null result means no allowed handler was found for this intent.
            targetIntent = MaaS360DLPSDKUtils.processIntent(this, targetIntent);
            if (targetIntent == null) {
                MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                return;
            } else {
                try {
                    super.startActivity(targetIntent);
                } catch (ActivityNotFoundException e) {
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        } else {
            Maas360Logger.d(loggerName, "Auto-enforce restrict export disabled.");
            // Without enforcement the intent is launched unchanged, and ActivityNotFoundException
            // reaches the caller.
            super.startActivity(targetIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent targetIntent, Bundle options) {
        // Same flow as startActivity(Intent), with options passed through.
        if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isRestrictExport()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
            targetIntent = MaaS360DLPSDKUtils.processIntent(this, targetIntent);
            if (targetIntent == null) {
                MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                return;
            } else {
                try {
                    super.startActivity(targetIntent, options);
                } catch (ActivityNotFoundException e) {
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        } else {
            Maas360Logger.d(loggerName, "Auto-enforce restrict export disabled.");
            super.startActivity(targetIntent, options);
        }
    }
}
