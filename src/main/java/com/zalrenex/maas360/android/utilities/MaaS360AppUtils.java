/*
 * Maps a base app's package name to the package names of its companion apps and answers questions
 * about them: whether they are installed and valid, their version codes, and whether a package
 * counts as internal. Each name getter makes the same three-way choice: an on-prem name when the
 * base name matches one of the four on-prem enum constants, ignoring case; an IROBOT name when it
 * equals that constant's name exactly; otherwise a default name. The installed checks go through
 * isValidPackageInstalled, which needs a PackageManager hit and then a pass from the native
 * isPackageValid. That native call depends on the library loaded by the static block. Foreground
 * tracking shares static flags between the lifecycle callbacks installed by
 * registerActivityLifeCycleCallbacks and isAppInForeground, which uses a running-tasks query until
 * those callbacks exist or when they report background.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MaaS360AppUtils {

    public final static int BROWSER_515_MIN_VERSION_CODE = 515000000;
    public final static int DOCS_515_MIN_VERSION_CODE = 515000;
    public final static int PIM_521_MIN_VERSION_CODE = 521000;

    private static final String loggerName = MaaS360AppUtils.class.getSimpleName();

    /**
     * Any non-empty value for this system property stops the static block from loading the native
     * library. Calling the native methods below would then throw UnsatisfiedLinkError.
     */
    public static final String PROPERTY_SKIP_LOADING_UTILS_HELPER = "skipLoadingUtilsHelper";

    static {
        if (StringUtils.isEmpty(System.getProperty(PROPERTY_SKIP_LOADING_UTILS_HELPER))) {
            // This runs once, when the class is initialized. If the library cannot be found, class
            // initialization fails with UnsatisfiedLinkError.
            System.loadLibrary("utilsHelper");
        }
    }

    /**
     * Each constant holds one base app package name. All lookups in this enum compare names
     * ignoring case, so "COM.ZALRENEX.MAAS360.ANDROID.CONTROL.DPC" still resolves to DPC.
     */
    public enum MaaS360AppPackageNames{
        STANDARD("com.zalrenex.maas360.android.control"),
        LG("com.zalrenex.maas360.android.control.lg"),
        SAMSUNG("com.zalrenex.maas360.android.control.samsung"),
        AMAZON("com.zalrenex.maas360.android.control.kindle"),
        STANDARD_OP("com.zalrenex.maas360.android.control.mop"),
        LG_OP("com.zalrenex.maas360.android.control.mop.lg"),
        SAMSUNG_OP("com.zalrenex.maas360.android.control.mop.samsung"),
        AMAZON_OP("com.zalrenex.maas360.android.control.mop.kindle"),
        IROBOT("com.zalrenex.maas360.android.control.irobot"),
        DPC("com.zalrenex.maas360.android.control.dpc");

        /**
         * Holds the four on-prem constants. getOnPremPackages hands out this same mutable list, so
         * any change made through it also changes what isMaaS360OnPremApp accepts.
         */
        static ArrayList<MaaS360AppPackageNames> onPremPackageNames = new ArrayList<MaaS360AppPackageNames>();

        static { // static block to statically initialize onPrem packages
           onPremPackageNames.add(STANDARD_OP);
           onPremPackageNames.add(LG_OP);
           onPremPackageNames.add(SAMSUNG_OP);
           onPremPackageNames.add(AMAZON_OP);
       }

        public static List<MaaS360AppPackageNames> getOnPremPackages() {
            return onPremPackageNames;
        }

        String packageName;
        private MaaS360AppPackageNames(String value) { packageName = value; }
        public String getPackageName() { return packageName; }

        /**
         * Method to check if app is on premise app
         *
         * @param packageName
         *            package under scan.
         * @return true if it is on premise version.
         */
        public static boolean isMaaS360OnPremApp(String packageName) {
            // A null packageName matches nothing, because equalsIgnoreCase(null) is false, so the
            // result is false.
            List<MaaS360AppPackageNames> appPackageNames = getOnPremPackages();
            for (MaaS360AppPackageNames name : appPackageNames) {
                if (name.getPackageName().equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isMaaS360App(String packageName) {
            // True for any of the ten constants' names, ignoring case; null gives false.
            return getEnumForValue(packageName) != null;
        }

        public static MaaS360AppPackageNames getEnumForValue(String value) {
            // Linear scan in declaration order that returns the first case-insensitive match, or
            // null when nothing matches.
            for(MaaS360AppPackageNames name: MaaS360AppPackageNames.values()) {
                if(name.getPackageName().equalsIgnoreCase(value)) {
                    return name;
                }
            }
            return null;
        }
    }

    /**
     * Method to get the PIM application package name based on the base app package name.
     */
    public static String getMaaS360PIMPackageName(String baseApplicationPackageName) {
        // The on-prem match ignores case, but the IROBOT match is case-sensitive. Any other base
        // name, including null, gets the default name. For example,
        // "com.zalrenex.maas360.android.control.mop.lg" maps to
        // "com.zalrenex.maas360.android.pim.mop".
        return MaaS360AppPackageNames.isMaaS360OnPremApp(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.pim.mop" :
                (MaaS360AppPackageNames.IROBOT.getPackageName().equals(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.pim.irobot":
                "com.zalrenex.maas360.android.pim");
    }

    /**
     * Method to get the Docs application package name based on the base app package name.
     */
    public static String getMaaS360DocsPackageName(String baseApplicationPackageName) {
        // For example, the IROBOT base name maps to "com.zalrenex.maas360.android.docs.irobot",
        // and "com.zalrenex.maas360.android.control" maps to the plain ".docs" name.
        return MaaS360AppPackageNames.isMaaS360OnPremApp(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.docs.mop" :
                (MaaS360AppPackageNames.IROBOT.getPackageName().equals(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.docs.irobot":
                "com.zalrenex.maas360.android.docs");
    }

    /**
     * Method to get the Browser application package name based on the base app package name.
     */
    public static String getSecureBrowserPackageName(String baseApplicationPackageName) {
        // Only on-prem base names get a distinct name here. The IROBOT branch and the default
        // branch return the same string, so an IROBOT base resolves to
        // "com.zalrenex.maas360.android.securebrowser".
        return MaaS360AppPackageNames.isMaaS360OnPremApp(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.securebrowser.mop" :
                (MaaS360AppPackageNames.IROBOT.getPackageName().equals(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.securebrowser":
                "com.zalrenex.maas360.android.securebrowser");
    }

    public static boolean isSecureBrowserAppInstalled(Context context, String baseApplicationPackageName) {
        String secureBrowserAppPkgName = getSecureBrowserPackageName(baseApplicationPackageName);
        // The result also depends on the native validity check, not just on whether the package is
        // present.
        return isValidPackageInstalled(context, secureBrowserAppPkgName);
    }

    /**
     * Method to get the SecureEditor application package name based on the base app package name.
     */
    public static String getSecureEditorPackageName(String baseApplicationPackageName) {
        // A null base name is neither on-prem nor IROBOT, so it yields the default ".secureeditor"
        // name.
        return MaaS360AppPackageNames.isMaaS360OnPremApp(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.secureeditor.mop" :
                (MaaS360AppPackageNames.IROBOT.getPackageName().equals(baseApplicationPackageName) ?
                        "com.zalrenex.maas360.android.secureeditor.irobot":
                        "com.zalrenex.maas360.android.secureeditor");
    }

    public static boolean isSecureEditorAppInstalled(Context context, String baseApplicationPackageName) {
        String secureEditorAppPkgName = getSecureEditorPackageName(baseApplicationPackageName);
        return isValidPackageInstalled(context, secureEditorAppPkgName);
    }


    public static boolean isMaaS360PIMAppInstalled(Context context, String baseApplicationPackageName) {
        // Resolves the companion name for this base app, then applies the same installed-and-valid
        // check as the other companions.
        String pimPackageName = getMaaS360PIMPackageName(baseApplicationPackageName);
        return isValidPackageInstalled(context, pimPackageName);
    }

    public static boolean isMaaS360DocsAppInstalled(Context context, String baseApplicationPackageName) {
        String docsPackageName = getMaaS360DocsPackageName(baseApplicationPackageName);
        return isValidPackageInstalled(context, docsPackageName);
    }

    public static int getMaaS360PIMAppVersion(Context context, String baseApplicationPackageName) {
        String pimPackageName = getMaaS360PIMPackageName(baseApplicationPackageName);
        // Returns -1 when the resolved PIM package is not installed.
        return getAppVersion(context, pimPackageName);
    }

    public static int getMaaS360DocsAppVersion(Context context, String baseApplicationPackageName) {
        String docsPackageName = getMaaS360DocsPackageName(baseApplicationPackageName);
        return getAppVersion(context, docsPackageName);
    }

    public static int getSecureBrowserAppVersion(Context context, String baseApplicationPackageName) {
        String browserPackageName = getSecureBrowserPackageName(baseApplicationPackageName);
        return getAppVersion(context, browserPackageName);
    }

    /**
     * Reads versionCode from the package's PackageInfo, with flags 0 so no optional details are
     * requested. A NameNotFoundException leaves the -1 default, so callers must treat -1 as "not
     * installed".
     */
    public static int getAppVersion(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int appVersion = -1;
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return appVersion;
    }

    /**
     * Method to get the SecureViewer application package name based on the base app package name.
     */
    public static String getSecureViewerPackageName(String baseApplicationPackageName) {
        // Uses the same three-way choice as the other getters. For example,
        // "com.zalrenex.maas360.android.control.mop.samsung" maps to the ".secureviewer.mop" name.
        return MaaS360AppPackageNames.isMaaS360OnPremApp(baseApplicationPackageName) ?
                "com.zalrenex.maas360.android.secureviewer.mop" :
                        (MaaS360AppPackageNames.IROBOT.getPackageName().equals(baseApplicationPackageName) ?
                                "com.zalrenex.maas360.android.secureviewer.irobot":
                                "com.zalrenex.maas360.android.secureviewer");
    }

    /**
     * A fixed name that does not depend on the base app. isInternalMaaS360App checks it, and
     * getFirstPartyApps lists it.
     */
    public static String getLenovoKioskPackageName() {
        return "com.zalrenex.maas360.android.kiosk.lenovo";
    }

    public static boolean isSecureViewerAppInstalled(Context context, String baseApplicationPackageName) {
        return isValidPackageInstalled(context, getSecureViewerPackageName(baseApplicationPackageName));
    }

    /**
     * These are implemented in the native library loaded by the static block.
     * isValidPackageInstalled relies on isPackageValid for every installed check in this class.
     */
    public native static boolean isAvengerPackageValid(Context context, String packageName);
    public native static boolean isPackageValid(Context context, String packageName);
    public native static String getAvengerPIMAppSignature();

    /**
     * A fixed name that getFirstPartyApps lists but isInternalMaaS360App does not check.
     */
    public static String getKioskPackageName() {
        return "com.zalrenex.maas360.android.launcher";
    }

    /**
     * Like the kiosk name, this is listed by getFirstPartyApps but not checked by
     * isInternalMaaS360App.
     */
    public static String getSamsungRemoteControlPackageName() {
        return "com.zalrenex.maas360.android.samsungRemoteControl";
    }

    /**
     * Checks presence only. Unlike isValidPackageInstalled, it does not call the native validity
     * check.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isPackageInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            isPackageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isPackageInstalled = false;
        }
        return isPackageInstalled;
    }


    public static boolean doesActivityExists(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities whose filters include CATEGORY_DEFAULT, which
        // are the ones an implicit startActivity can launch.
        int intentFilterFlags = PackageManager.MATCH_DEFAULT_ONLY;
        List list = packageManager.queryIntentActivities(intent, intentFilterFlags);
        return list.size() > 0;
    }



    /**
     * Method to check if a given package is installed and valid.
     *
     * @param  packageName
     *         The name of the package.
     * @return success if package is found and valid.
     */
    public static boolean isValidPackageInstalled(Context context,
                                                  String packageName) {
        boolean isAvengerPackageInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The lookup runs first so that the native check is reached only for installed
            // packages. A missing package skips it and returns false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            isAvengerPackageInstalled = isPackageValid(context, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            isAvengerPackageInstalled = false;
        }

        return isAvengerPackageInstalled;
    }

    /**
     * Returns false for a null context. The callback flag is consulted only after registration,
     * and a "background" answer, or no registration, falls through to the running-tasks query. So
     * the result is true if either source reports foreground.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isAppInForeground = false;
        if (context != null) {
            if (activityLifecycleCallbacks != null) {
                isAppInForeground = !sAppInBackground;
            }
            if(!isAppInForeground) {
                isAppInForeground = getAppForegroundFromRunningTasks(context);
            }
        }
        return isAppInForeground;
    }

    /**
     * Starts true and is written by the lifecycle callbacks on the main thread. It is volatile
     * because isAppInForeground may read it from other threads.
     */
    private static volatile boolean sAppInBackground = true;
    /**
     * The number of pauses minus the number of resumes seen so far, starting at 0.
     * onActivityStopped reads it to decide whether any activity is still resumed.
     */
    private static volatile int sBackgroundActivityCount;
    /**
     * Non-null once registration has happened. isAppInForeground also uses it as the marker that
     * the callback flag can be trusted.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    @SuppressWarnings("deprecation")
    private static boolean getAppForegroundFromRunningTasks(Context context) {
        boolean isAppInForeground = false;
        Maas360Logger.i(loggerName, "Foreground check from running tasks.");

        ActivityManager anActivityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent. The first entry's top activity package is
        // compared with this app's package, ignoring case.
        List < ActivityManager.RunningTaskInfo > tasks = anActivityManager.getRunningTasks (1);
        if(!tasks.isEmpty()) {
            String topActivityPackageName = tasks.get(0).topActivity.getPackageName();//get first in the list, most recent
            isAppInForeground = (topActivityPackageName.equalsIgnoreCase(context.getPackageName()));
        }
        return isAppInForeground;
    }

    public static void registerActivityLifeCycleCallbacks(Application application) {
        if (application == null) {
            Maas360Logger.e(loggerName, "Application is null");
            return;
        }

        // Registration happens at most once per process. A later call, even with a different
        // Application, is ignored.
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                    Maas360Logger.d(loggerName, "activity stopped : " +
                            activity.toString());
                    // Worked example for one activity A: resume gives -1, pause gives 0, and stop
                    // sees 0 >= 0, so the app is in background. Switching from A to B: A pauses
                    // (0), B resumes (-1, foreground), then A stops and sees -1, so the flag stays
                    // false.
                    sAppInBackground = sBackgroundActivityCount >= 0;
                    Maas360Logger.d(loggerName, "App in background : " +
                            sAppInBackground);
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                    Maas360Logger.d(loggerName, "activity resumed : " +
                            activity.toString());
                    // Each resume cancels out one earlier pause and marks the app as foreground
                    // immediately.
                    sBackgroundActivityCount--;
                    sAppInBackground = false;
                }

                @Override
                public void onActivityPaused(Activity activity) {

                    Maas360Logger.d(loggerName, "activity paused : " +
                            activity.toString());
                    // Only counts the pause. Whether the app went to background is decided later,
                    // in onActivityStopped.
                    sBackgroundActivityCount++;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity,
                                              Bundle savedInstanceState) {

                }
            };
            Maas360Logger.d(loggerName, "Registering activity callbacks");
            application
                    .registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * Method to check if a given application is internal to MaaS360.
     *
     * @param  firstPartyPackage
     *         The package name to determine if internal or external.
     * @param  baseApplicationPackageName
     *         The base app package name.
     * @return true if package is internal.
     *
     */
    public static boolean isInternalMaaS360App(String firstPartyPackage, String baseApplicationPackageName) {
        // Null and empty names return false before any lookup.
        if (TextUtils.isEmpty(firstPartyPackage)) {
            return false;
        }

        // Enum names match ignoring case, but every companion name must match exactly. The kiosk
        // and remote-control names are not part of this check.
        return (MaaS360AppPackageNames.isMaaS360App(firstPartyPackage) ||
                getMaaS360DocsPackageName(baseApplicationPackageName).equals(firstPartyPackage) ||
                getMaaS360PIMPackageName(baseApplicationPackageName).equals(firstPartyPackage) ||
                getSecureBrowserPackageName(baseApplicationPackageName).equals(firstPartyPackage) ||
                getSecureViewerPackageName(baseApplicationPackageName).equals(firstPartyPackage) ||
                getLenovoKioskPackageName().equals(firstPartyPackage) ||
                getSecureEditorPackageName(baseApplicationPackageName).equals(firstPartyPackage));
    }

    /**
     * Method to get a list of known first party apps
     * @param pkgname base package name of the app
     * @return list of package names
     */
    public static List<String> getFirstPartyApps(String pkgname) {
        // Always returns a new list of eight entries in this order: Docs, PIM, editor, viewer and
        // browser, all derived from pkgname, followed by the three fixed names.
        List<String> firstPartyAppsList = new ArrayList<String>();

        firstPartyAppsList.add(getMaaS360DocsPackageName(pkgname));
        firstPartyAppsList.add(getMaaS360PIMPackageName(pkgname));
        firstPartyAppsList.add(getSecureEditorPackageName(pkgname));
        firstPartyAppsList.add(getSecureViewerPackageName(pkgname));
        firstPartyAppsList.add(getSecureBrowserPackageName(pkgname));
        firstPartyAppsList.add(getKioskPackageName());
        firstPartyAppsList.add(getLenovoKioskPackageName());
        firstPartyAppsList.add(getSamsungRemoteControlPackageName());

        return firstPartyAppsList;
    }

    /**
     * Method to check's whether MaaS360 Email is configured on the device or not.
     * @param context The context.
     * @return True if MaaS360 Email is configured, otherwise false.
     */
    public static boolean isSecureEmailConfigured(Context context) {
        PackageManager pm = context.getPackageManager();
        // Resolves activities for this custom SENDTO action with a mailto: URI. Email counts as
        // configured when at least one activity handles it.
        Intent sendIntent = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO");
        sendIntent.setData(Uri.parse("mailto:some@emaildomain.com"));
        // Flags 0 applies no MATCH_DEFAULT_ONLY filter, so activities without CATEGORY_DEFAULT
        // also count.
        List<ResolveInfo> pmAppInfoList = pm.queryIntentActivities(sendIntent, 0);
        if (pmAppInfoList != null && !pmAppInfoList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Method to get the calling app's package name.
     * @param context The context.
     * @return Package name of the calling application.
     */
    public static String getCallingAppPackageName(Context context) {
        // During an incoming binder call this is the caller's uid. Outside one, it is this
        // process's own uid.
        int callingUid = Binder.getCallingUid();
        PackageManager pm = context.getPackageManager();
        String callingPkgName = pm.getNameForUid(callingUid);
        if(callingPkgName.contains(":")) {
            // A name with a ':' suffix is cut at the first ':', so "com.example.app:1000" becomes
            // "com.example.app".
            callingPkgName = callingPkgName.substring(0, callingPkgName.indexOf(":"));
        }
        return callingPkgName;
    }
}
