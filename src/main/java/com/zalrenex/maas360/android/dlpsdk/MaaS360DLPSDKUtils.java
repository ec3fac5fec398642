/*
 * Rewrites outgoing intents so that, when the SDK singleton from MaaS360DLPSDK.getInstance()
 * reports restrict export with auto-enforcement, only allowed packages can receive them. It also
 * offers a secure-viewer target for VIEW intents. processIntent is the entry point: it queries the
 * PackageManager for handlers and keeps the packages that pass isAppWhitelisted. It then pins the
 * intent to the single survivor, builds a chooser through createChooser, or returns null when
 * nothing qualifies. createChooser makes one package-bound copy per allowed handler of each input
 * intent and packs them into a system chooser, and handleNoAppFoundForIntent is the toast callers
 * show on a null result. Root detection and wiping the app's private data directory sit here as
 * separate helpers.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zalrenex.maas360.util.Maas360Logger;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for Secure SDK.
 */
public class MaaS360DLPSDKUtils {

    private static final String LOG_TAG = MaaS360DLPSDKUtils.class.getSimpleName();
    /**
     * Action of the secure viewer; createChooser never filters intents with this action, and
     * processIntent probes for an activity that answers it.
     */
    private static final String SECURE_VIEWER_INTENT = "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW";
    /**
     * Keys of the extras that processIntent attaches to the secure viewer intent.
     */
    private static final String SECURE_VIEWER_CALLING_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME";
    private static final String SHOW_SAVE_BUTTON = "showSaveButton";
    private static final String DOC_LEVEL_RESTRICT_SHARE = "DOC_LEVEL_RESTRICT_SHARE";
    private static final String COPY_PASTE_RESTRICTED = "copyPasteRestricted";

    /**
     * Creates chooser intent , similar to {@link Intent#createChooser(Intent, CharSequence)}, but shows only the whitelisted
     * apps if restrict export is enabled.
     */
    public static Intent createChooser(String title, Intent... intents) {
        // Uses the static application instance, which is null until
        // MaaS360SecureApplication.onCreate has run; the overload below then logs an error and
        // returns null.
        return createChooser(MaaS360SecureApplication.getApplication(), title, intents);
    }

    /**
     * Creates chooser intent , similar to {@link Intent#createChooser(Intent, CharSequence)}, but shows only the whitelisted
     * apps if restrict export is enabled.
     */
    public static Intent createChooser(Context context, String title, Intent... intents) {
        // Stays null for a null context, null intents or no allowed handler, so every caller has
        // to null-check the result.
        Intent chooseIntent = null;
        if (context == null) {
            Maas360Logger.e(LOG_TAG, "Target context is null");
        } else if (intents == null) {
            Maas360Logger.e(LOG_TAG, "Target intents is null");
        } else {
            List<Intent> filteredIntents = new ArrayList<>();
            for (Intent targetIntent : intents) {
                if (targetIntent != null) {
                    Maas360Logger.i(LOG_TAG, "Target intents is " + targetIntent.getAction());
                    // Secure viewer intents are not filtered, so every handler resolved for them
                    // is kept.
                    boolean shouldFilterApps =
                            !MaaS360DLPSDKUtils.SECURE_VIEWER_INTENT.equals(targetIntent.getAction());
                    List<ResolveInfo> resolvedActivities = context.getPackageManager().queryIntentActivities(targetIntent, 0);
                    for (ResolveInfo resolveInfo : resolvedActivities) {
                        // Reads as (filter && allowed) || !filter: a SEND intent resolving to apps
                        // A and B, where only A is allowed, yields a single copy bound to A.
                        if (shouldFilterApps && isAppWhitelisted(context, resolveInfo.activityInfo.packageName) || !shouldFilterApps) {
                            // Each copy is pinned to one package so the chooser lists that exact
                            // app instead of every handler of the action.
                            Intent copy = new Intent(targetIntent);
                            copy.setPackage(resolveInfo.activityInfo.packageName);
                            filteredIntents.add(copy);
                        }
                    }
                }
            }
            if (filteredIntents.isEmpty()) {
                Maas360Logger.i(LOG_TAG, "No whitelisted apps found, returning null");
            } else {
                // The first copy becomes the chooser's main target and the rest go into
                // EXTRA_INITIAL_INTENTS; with three copies, one is the target and two are extras.
                // Removing it first keeps it from appearing twice.
                chooseIntent = Intent.createChooser(filteredIntents.remove(0), title);
                if (!filteredIntents.isEmpty()) {
                    chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, filteredIntents.toArray(new Intent[filteredIntents.size()]));
                }
            }
        }

        return chooseIntent;
    }

    /**
     * Checks the device for root
     * 
     * @return true if the device is rooted
     */
    public static boolean isDeviceRooted() {
        // Delegates entirely to RootTools' root-availability check.
        return RootTools.isRootAvailable();
    }

    /**
     * Clears the whole application data except lib and logs for the given <code>context</code>.
     * 
     * @param context
     *            context cleaned
     */
    public static void wipeAppData(Context context) {
        File appCacheDir = context.getCacheDir();
        // The app's private data root is taken as the parent of its cache directory.
        File appRootDir = new File(appCacheDir.getParent());
        if (appRootDir.exists()) {
            // Every top-level entry except "lib" and "logs" is removed recursively, including the
            // cache directory itself.
            for (File file : appRootDir.listFiles()) {
                String fileName = file.getName();
                // These folders are never deleted
                String appLibPath = "lib";
                String logsFolder = "logs";
                if (appLibPath.equals(fileName)) {
                    continue;
                } else if (logsFolder.equals(fileName)) {
                    continue;
                }
                MaaS360DLPSDKUtils.deleteDir(file);
                Maas360Logger.i(LOG_TAG, "Deleted " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Methods to delete directory contents
     */
    private static void deleteDir(File dir) {
        // Depth-first: children go before their directory, because File.delete fails on a
        // directory that still has entries.
        if (dir != null && dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Checks whether the application can be launched when the restriction is on
     * 
     * @param context
     *            application context
     * @param packageName
     *            mobile application package name
     * @return true if the application can be launched
     */
    public static boolean isAppWhitelisted(Context context, String packageName) {
        // Defaults to allowed; the list only matters when the SDK exists and restrict export is
        // both set and auto-enforced.
        boolean isWhitelisted = true;
        if (MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().isRestrictExport()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
            // The package is not matching with the current package name
            if (!(context.getApplicationInfo().packageName.equals(packageName))) {
                // The calling app's own package always passes; any other package passes only if it
                // is in the SDK's list, and a null list blocks it.
                Set<String> whitelisted = MaaS360DLPSDK.getInstance().getWhitelistedApps();
                isWhitelisted = (whitelisted == null ? false : whitelisted.contains(packageName));
            }
        }
        return isWhitelisted;
    }

    /**
     * Modifies the share intent (if required using the createChooser intent). It might return null. So use it in following way
     * <code>if(targetIntent!=null) { startActivity(targetIntent) }</code>
     */
    public static Intent processIntent(Context context, Intent sourceIntent) {
        // With no SDK instance the intent comes back unchanged.
        if (MaaS360DLPSDK.getInstance() != null) {
            // VIEW intents are handled whether or not restrict export is on, so the secure viewer
            // can be offered either way.
            if (Intent.ACTION_VIEW.equals(sourceIntent.getAction())) {
                //
                // In case of MIME type not defined for sourceIntent include data after doing MIME type mapping
                //
                String type = sourceIntent.getType();
                if (TextUtils.isEmpty(type) && sourceIntent.getData() != null) {
                    String lastPathSegment = sourceIntent.getData().getLastPathSegment();
                    // The extension is the text after the last dot, e.g. "report.pdf" gives "pdf";
                    // no dot or an empty result falls back to asking the ContentResolver.
                    String extension = lastPathSegment == null || lastPathSegment.lastIndexOf(".") < 0 ? null : lastPathSegment.substring(lastPathSegment.lastIndexOf(".") + 1);
                    Maas360Logger.d(LOG_TAG, extension);
                    if (!TextUtils.isEmpty(extension)) {
                        // MimeTypeMap maps the extension, e.g. "pdf" to "application/pdf"; an
                        // unknown extension gives null.
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    } else {
                        type = context.getContentResolver().getType(sourceIntent.getData());
                    }
                    //
                    // Now set the MIME type so that MaaS360 Secure Viewer is shown
                    //
                    Maas360Logger.i(LOG_TAG, type);
                    // setDataAndType is needed because Intent.setType alone would clear the data
                    // URI.
                    sourceIntent.setDataAndType(sourceIntent.getData(), type);
                }

                Maas360Logger.i(LOG_TAG, "Target action is " + sourceIntent.getAction());
                // Same condition as in isAppWhitelisted; when it is false every resolved handler
                // is kept.
                boolean isRestrictEx =
                        MaaS360DLPSDK.getInstance().isRestrictExport()
                                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport();
                Maas360Logger.i(LOG_TAG, "Value of restrict ex " + isRestrictEx);
                List<ResolveInfo> resolveActivities =
                        context.getPackageManager().queryIntentActivities(sourceIntent, 0);
                //
                // Check whether the list of whitelisted apps. If so, use them for the choosing
                //
                Set<String> activityPackages = new HashSet<>();
                for (ResolveInfo resolveInfo : resolveActivities) {
                    if (isRestrictEx && isAppWhitelisted(context, resolveInfo.activityInfo.packageName)
                            || !isRestrictEx) {
                        activityPackages.add(resolveInfo.activityInfo.packageName);
                    }
                }
                Intent secureViewerIntent = null;
                // An explicit package or component means the caller already chose the target, so
                // no secure viewer is added.
                boolean isPackageDefined = !TextUtils.isEmpty(sourceIntent.getPackage());
                boolean isComponentDefined = sourceIntent.getComponent() != null;
                if (MaaS360DLPSDK.getInstance().isSecureViewerEnabled() && !isPackageDefined && !isComponentDefined) {
                    secureViewerIntent = new Intent(SECURE_VIEWER_INTENT);
                    secureViewerIntent.setDataAndType(sourceIntent.getData(), type);
                    secureViewerIntent.putExtra(DOC_LEVEL_RESTRICT_SHARE, isRestrictEx);
                    secureViewerIntent.putExtra(COPY_PASTE_RESTRICTED, MaaS360DLPSDK.getInstance().isRestrictCopyPaste()
                            && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport());
                    secureViewerIntent.putExtra(SECURE_VIEWER_CALLING_PACKAGE_NAME, context.getPackageName());
                    secureViewerIntent.putExtra(SHOW_SAVE_BUTTON, true);
                    List<ResolveInfo> resolveInfo =
                            context.getPackageManager().queryIntentActivities(secureViewerIntent, 0);
                    // The viewer is used only when exactly one activity answers its action; zero
                    // or several matches drop it.
                    if (resolveInfo != null && resolveInfo.size() == 1) {
                        // Its package joins the candidates, so it can be the sole target even when
                        // no other handler qualifies.
                        activityPackages.add(resolveInfo.get(0).activityInfo.packageName);
                    } else {
                        secureViewerIntent = null;
                    }
                } else {
                    Maas360Logger.i(LOG_TAG, "Secureviewer not enabled or target package is defined.");
                }
                if (activityPackages.isEmpty()) {
                    return null;
                } else if (activityPackages.size() == 1 && secureViewerIntent != null) {
                    secureViewerIntent.setPackage(((String) activityPackages.toArray()[0]));
                    return secureViewerIntent;
                } else if (activityPackages.size() == 1) {
                    // One allowed handler and no viewer: the caller's own intent is pinned to that
                    // package and returned.
                    sourceIntent.setPackage(((String) activityPackages.toArray()[0]));
                    return sourceIntent;
                } else if (secureViewerIntent != null) {
                    // Several candidates plus the viewer: createChooser keeps the viewer intent as
                    // is and re-filters the source intent per handler.
                    Intent[] initialIntents = new Intent[2];
                    initialIntents[0] = secureViewerIntent;
                    initialIntents[1] = sourceIntent;
                    return createChooser(context, "Choose App", initialIntents);
                } else {
                    return createChooser(context, "Choose App", sourceIntent);
                }
            } else if (MaaS360DLPSDK.getInstance().isRestrictExport()
                    && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictExport()) {
                // A chooser intent is unpacked into its EXTRA_INTENT and any EXTRA_INITIAL_INTENTS
                // and rebuilt with its original title, so each inner target is filtered too.
                if (Intent.ACTION_CHOOSER.equals(sourceIntent.getAction())) {
                    List<Intent> intents = new ArrayList<>();
                    intents.add((Intent) sourceIntent.getParcelableExtra(Intent.EXTRA_INTENT));
                    Parcelable[] parcelables = sourceIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                    if (parcelables != null) {
                        for (Parcelable parcelable : parcelables) {
                            intents.add((Intent) parcelable);
                        }
                    }
                    return createChooser(context, sourceIntent.getStringExtra(Intent.EXTRA_TITLE), intents.toArray(new Intent[intents.size()]));
                } else if (Intent.ACTION_EDIT.equals(sourceIntent.getAction()) || Intent.ACTION_SEND.equals(sourceIntent.getAction())
                        || Intent.ACTION_SEND_MULTIPLE.equals(sourceIntent.getAction())
                        || Intent.ACTION_SENDTO.equals(sourceIntent.getAction()) || Intent.ACTION_INSERT.equals(sourceIntent.getAction())
                        || Intent.ACTION_INSERT_OR_EDIT.equals(sourceIntent.getAction())
                        || Intent.ACTION_DELETE.equals(sourceIntent.getAction())) {
                    // No auto-enforce check is needed here, since this branch is only reached
                    // while restriction is enforced.
                    List<ResolveInfo> resolveActivities =
                            context.getPackageManager().queryIntentActivities(sourceIntent, 0);
                    //
                    // Check whether the list of whitelisted apps. If so, use them for the choosing
                    //
                    Set<String> activityPackages = new HashSet<>();
                    for (ResolveInfo resolveInfo : resolveActivities) {
                        if (isAppWhitelisted(context, resolveInfo.activityInfo.packageName)) {
                            activityPackages.add(resolveInfo.activityInfo.packageName);
                        }
                    }
                    if (activityPackages.isEmpty()) {
                        return null;
                    } else if (activityPackages.size() == 1) {
                        sourceIntent.setPackage(((String) activityPackages.toArray()[0]));
                        return sourceIntent;
                    } else {
                        // Two or more allowed packages: createChooser re-resolves the intent and
                        // binds one copy to each allowed handler.
                        return createChooser(context, "Choose App", sourceIntent);
                    }
                }
            }
        }
        // Any other action, or no enforced restriction, passes through untouched.
        return sourceIntent;
    }

    /**
     * Method called when the intent returned is null
     */
    public static void handleNoAppFoundForIntent(Context context) {
        // Shown by callers when processIntent returns null or a launch throws
        // ActivityNotFoundException.
        Toast.makeText(context, "No application found to perform this action", Toast.LENGTH_SHORT).show();
    }
}
