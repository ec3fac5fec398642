/*
 * Builds the intents, alarms and dialogs used to start services, pick an app and refresh widgets.
 * The alarm helpers wrap an explicit service intent in a PendingIntent and pass it to
 * MaaS360AlarmManager, either repeating or one-shot, on the elapsed-realtime or wall clock.
 * getImportIntents resolves camera, file and image pickers into one list of intents, each aimed at
 * a single component, and showAppChooser shows such intents in a dialog. Its AppsListAdapter draws
 * one row per ListItem and reports clicks, shows and dismissals through IAppChooserListener.
 * bindService and startService first turn an implicit service intent into an explicit one.
 */
package com.zalrenex.maas360.android.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ComponentInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntentUtils {
    private static final String TAG = IntentUtils.class.getSimpleName();

    //Widget specific constants
    public static final String ACTION_REFRESH_WIDGETS = "com.zalrenex.maas360.widgets.ACTION_REFRESH_WIDGETS";
    public static final String EXTRA_WIDGETS_ALLOWED = "WIDGETS_ALLOWED";
    public static final String IS_WIPE_EVENT = "IS_WIPE_EVENT";
    public static final String IS_MAAS_DEACTIVATED = "IS_MAAS_DEACTIVATED";

    /**
     * Creates a pending intent and schedules it as a repeating ELAPSED_REALTIME_WAKEUP alarm
     * @param context
     * @param timeInterval The interval for the service
     * @param action The action to be set on intent
     * @param serviceClass The Service Class whose startService has to be called
     * @return
     */
    public static PendingIntent createPendingIntent(Context context, long firstElapseTime, long timeInterval,
                                                    String action, Class serviceClass) {

        // Only the component and action go into the intent, so later calls with the same service
        // and action match this PendingIntent, because extras are ignored when intents are
        // compared.
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same
        // component and action and updates its extras, so rescheduling replaces the alarm rather
        // than adding a second one.
        PendingIntent pIntent = Maas360PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        if(pIntent!=null){
            // firstElapseTime is passed unchanged on the ELAPSED_REALTIME_WAKEUP clock. Unlike
            // createNotRepeatingElapsedRTPendingIntent, this method does not add
            // SystemClock.elapsedRealtime(), so the caller supplies the trigger time on that
            // clock.
            MaaS360AlarmManager.setRepeatingAsync(TAG, context, AlarmManager.ELAPSED_REALTIME_WAKEUP, firstElapseTime, timeInterval, pIntent);
        }
        return pIntent;
    }

    /**
     * Creates a repeating pending intent, This uses RTC_WAKEUP time type
     * @param context
     * @param firstElapseTime
     * @param timeInterval The interval for the service
     * @param action The action to be set on intent
     * @param serviceClass The Service Class whose startService has to be called
     * @return
     */
    public static PendingIntent createRTCPendingIntent(Context context, long firstElapseTime, long timeInterval,
                                                    String action, Class<? extends IntentService> serviceClass) {

        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);

        PendingIntent pIntent = Maas360PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        if(pIntent!=null){
            // With RTC_WAKEUP, firstElapseTime is read as wall-clock milliseconds since the epoch,
            // as System.currentTimeMillis() returns.
            MaaS360AlarmManager.setRepeatingAsync(TAG, context, AlarmManager.RTC_WAKEUP, firstElapseTime, timeInterval, pIntent);
        }
        return pIntent;
    }

    public static PendingIntent createNotRepeatingElapsedRTPendingIntent(Context context, long firstElapseTime,
                                                    String action, Class serviceClass) {

        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);

        PendingIntent pIntent = Maas360PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // Here firstElapseTime is a delay. Example: a delay of 60000 at elapsedRealtime 1,000,000
        // gives a trigger at 1,060,000 ms since boot.
        MaaS360AlarmManager.setExactAsync(TAG, context, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+firstElapseTime, pIntent);

        return pIntent;
    }

    /**
     * Create a non repeating RTC_WAKEUP timer with the given timeInterval
     * @param context
     * @param timeInterval
     * @param action
     * @param serviceClass
     * @return
     */
    public static PendingIntent createNonRepeatingTimer(Context context, long timeInterval, String action,
                                                        Class<? extends IntentService> serviceClass) {
        return createNonRepeatingTimer(context, timeInterval, action, serviceClass, null);
    }

    /**
     * Create a non repeating RTC_WAKEUP timer with the given timeInterval, and put the given extras
     * @param context
     * @param timeInterval
     * @param action
     * @param serviceClass
     * @param keyValuePairs - key value pairs to be put as extra in the intent
     * @return
     */
    public static PendingIntent createNonRepeatingTimer(Context context, long timeInterval, String action,
                                                        Class serviceClass, Map<String, String> keyValuePairs) {
        // Turns the relative interval into an absolute wall-clock time. Example: an interval of
        // 300000 at currentTimeMillis T fires at T + 300000.
        return createNonRepeatingTimerAbsolute(context, System.currentTimeMillis()+timeInterval, action, serviceClass, keyValuePairs);
    }

    public static PendingIntent createNonRepeatingTimerAbsolute(Context context, long timeMillis, String action,
                                                        Class serviceClass, Map<String, String> keyValuePairs) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        // A null map adds no extras. Because the PendingIntent below uses FLAG_UPDATE_CURRENT,
        // these extras replace those of any earlier timer for the same service and action.
        if(keyValuePairs != null) {
            for(Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        PendingIntent pIntent = Maas360PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        if(pIntent!=null){
            MaaS360AlarmManager.setExactAsync(TAG, context, AlarmManager.RTC_WAKEUP, timeMillis, pIntent);
        }
        return pIntent;
    }

    public static void cancelIntent(Context context, PendingIntent intent) {
        MaaS360AlarmManager.cancelAsync(TAG, context, intent);
    }

    /**
     * Shows a dialog letting the user choose an app for one of the given intents
     *
     * @param context   App activity
     * @param intents   List of intents
     * @param title     Title of the Dialog
     * @param listener  An instance of IAppChooserListener
     * @param maas360PackageName Package name of MaaS360, used to identify MaaS360 apps
     * @return Returns the reference to the shown AlertDialog
     */
    public static AlertDialog showAppChooser(final Activity context, final List<Intent> intents, String title,
                                             final IAppChooserListener listener, String maas360PackageName) {

        // Builds two groups: LabeledIntents and activities from internal MaaS360 packages go
        // first, all other activities after them. A divider row goes between the groups only when
        // both are non-empty.
        final PackageManager pm = context.getPackageManager();
        List<ListItem> items = new ArrayList<>();
        List<ListItem> maasAppItems = new ArrayList<>();
        List<ListItem> otherAppItems = new ArrayList<>();
        for(Intent intent : intents) {
            if(intent instanceof LabeledIntent) {
                LabeledIntent labeledIntent = (LabeledIntent) intent;
                // A LabeledIntent is listed as one row with its own label and is not resolved
                // against installed activities.
                maasAppItems.add(new ListItem(labeledIntent.loadLabel(pm).toString(), intent));
            } else {
                // Each activity that resolves the intent becomes its own row, but every row keeps
                // the same unmodified intent. Two activities resolving one intent give two rows
                // with identical intents.
                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
                for(ResolveInfo resInfo : resolveInfoList) {
                    String resourceDisplayLabel = resInfo.loadLabel(pm).toString();
                    // If the activity has no label, the label of its application is used instead.
                    // If that lookup throws, the row gets an empty name.
                    if(TextUtils.isEmpty(resourceDisplayLabel)){

                        //Loading resource label failed, trying to fetch application label, if application label also fails
                        //then return empty string
                        try{
                            resourceDisplayLabel = pm.getApplicationLabel(
                                    pm.getApplicationInfo(resInfo.activityInfo.packageName, 0)).toString();
                        }catch (Exception ex){
                            Maas360Logger.i(TAG, "Not able to fetch display name", ex );
                            resourceDisplayLabel = "";
                        }
                    }
                    if(MaaS360AppUtils.isInternalMaaS360App(resInfo.activityInfo.packageName, maas360PackageName)) {
                        maasAppItems.add(new ListItem(resourceDisplayLabel, intent));
                    } else {
                        otherAppItems.add(new ListItem(resourceDisplayLabel, intent));
                    }
                }
            }
        }
        items.addAll(maasAppItems);
        // Example: 2 MaaS360 rows and 3 other rows give 6 items, with the divider at index 2. If
        // either group is empty, no divider is added.
        if(!maasAppItems.isEmpty() && !otherAppItems.isEmpty()) {
            items.add(new ListItem());
        }
        items.addAll(otherAppItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        AppsListAdapter adapter = new AppsListAdapter(items, context, listener);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is an index into the same items list the adapter draws, so it maps
                // directly to the tapped ListItem. Divider rows report isEnabled false in the
                // adapter.
                ListItem item = items.get(which);
                listener.onItemClicked(item);
                if (dialog != null) {
                    // Dismissing here also fires the dismiss listener below, so the listener gets
                    // onItemClicked and then onChooserDismissed.
                    dialog.dismiss();
                }
            }
        });
        final AlertDialog chooserDialog = builder.create();
        // The adapter only receives the dialog after create(), because the dialog is built from
        // the adapter.
        adapter.setDialog(chooserDialog);

        chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null) {
                    listener.onChooserDismissed();
                }
            }
        });
        chooserDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(listener != null) {
                    listener.onChooserShown();
                }
            }
        });
        chooserDialog.show();

        return chooserDialog;
    }

    /**
     * Double-brace initialisation makes an anonymous HashSet subclass. serialVersionUID is
     * declared because HashSet is Serializable. isGalleryApp matches only on the exact package
     * names listed here.
     */
    private static final Set<String> GALLERY_APPS = new HashSet<String>(){
        private static final long serialVersionUID = 1L;
        {
            add("com.android.gallery");
            add("com.android.gallery3d");
            add("com.google.android.gallery3d");
            add("com.google.android.apps.photos");
            add("com.google.android.apps.plus");
            add("com.amazon.photos");
            add("com.motorola.MotGallery2");
            add("com.motorola.gallery");
            add("com.htc.album");
            add("com.sec.android.gallery3d");
            add("com.cooliris.media");
            add("com.lenovo.scgqc");
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Pair<Uri, List<Intent>> getImportIntents(Context context, boolean allowCamera, boolean allowGallery,
                                                                  boolean allowOnlyWhitelistedApps, Set<String> allowedApps, List<String> workplaceApps) {
        List<Intent> intentList = new ArrayList<>();
        Set<ComponentName> alreadyAddedComponents = new HashSet<>();

        Uri cameraImageCaptureUri = null;
        if(allowCamera) {
            //first add intent for getting image from camera
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes its photo to this file through EXTRA_OUTPUT. The Uri is
            // returned so the caller can find the image after capture.
            try {
                File imageFile = getCameraImageCaptureFile();
                cameraImageCaptureUri = Uri.fromFile(imageFile);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageCaptureUri);
                takePhotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } catch (IOException e) {
                Maas360Logger.e(TAG,  e);
                // If the file cannot be created, the camera stage is skipped entirely, and the
                // returned Uri stays null.
                takePhotoIntent = null;
                cameraImageCaptureUri = null;
            }

            if(takePhotoIntent != null) {
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(takePhotoIntent, 0);
                for(ResolveInfo resInfo : resolveInfos) {
                    ComponentName component = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                    // Camera handlers are added whether or not they are workplace apps. The
                    // whitelist and gallery rules below apply only to the file and image stages.
                    if(workplaceApps.contains(resInfo.activityInfo.packageName)) {
                        @SuppressWarnings("UnnecessaryLocalVariable")
                        Intent intent = new Intent(takePhotoIntent);
                        intent.setComponent(component);
                        intentList.add(intent);
                        alreadyAddedComponents.add(component);
                    } else {
                        if(!alreadyAddedComponents.contains(component)) {
                            @SuppressWarnings("UnnecessaryLocalVariable")
                            Intent intent = new Intent(takePhotoIntent);
                            intent.setComponent(component);
                            intentList.add(intent);
                            alreadyAddedComponents.add(component);
                        }
                    }
                }
            }
        }

        //Second, add intent for getting anything using system intent
        Intent externalFileUsingSystemIntent = new Intent(Intent.ACTION_GET_CONTENT);
        externalFileUsingSystemIntent.setType("file/*");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            externalFileUsingSystemIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        externalFileUsingSystemIntent.addCategory(Intent.CATEGORY_OPENABLE);
        externalFileUsingSystemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Selection order for each new component: workplace apps are always added. In whitelist
        // mode, apps in allowedApps are added. Gallery apps are added only when allowGallery is
        // set. Any other app is added only outside whitelist mode. Example: in whitelist mode with
        // allowGallery false, a gallery app listed in allowedApps is still added, because the
        // whitelist check comes first.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(externalFileUsingSystemIntent, 0);
        for(ResolveInfo resInfo : resolveInfos) {
            ComponentName component = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
            if(!alreadyAddedComponents.contains(component)) {
                if(workplaceApps.contains(resInfo.activityInfo.packageName)) {
                    Intent componentIntent = new Intent(externalFileUsingSystemIntent);
                    componentIntent.setComponent(component);
                    intentList.add(componentIntent);
                    alreadyAddedComponents.add(component);
                } else if(allowOnlyWhitelistedApps && allowedApps.contains(resInfo.activityInfo.packageName)) {
                    Intent componentIntent = new Intent(externalFileUsingSystemIntent);
                    componentIntent.setComponent(component);
                    intentList.add(componentIntent);
                    alreadyAddedComponents.add(component);
                } else {
                    boolean isGalleryApp = isGalleryApp(component);
                    if(allowGallery && isGalleryApp) {
                        Intent componentIntent = new Intent(externalFileUsingSystemIntent);
                        componentIntent.setComponent(component);
                        intentList.add(componentIntent);
                        alreadyAddedComponents.add(component);
                    } else if(!isGalleryApp && !allowOnlyWhitelistedApps) {
                        Intent componentIntent = new Intent(externalFileUsingSystemIntent);
                        componentIntent.setComponent(component);
                        intentList.add(componentIntent);
                        alreadyAddedComponents.add(component);
                    }
                }
            }
        }

        //Third, now add intent for getting image
        Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imageIntent.setType("image/*");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        imageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        resolveInfos = context.getPackageManager().queryIntentActivities(imageIntent, 0);
        for(ResolveInfo resInfo : resolveInfos) {
            ComponentName component = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
            if(!alreadyAddedComponents.contains(component)) {
                if(workplaceApps.contains(resInfo.activityInfo.packageName)) {
                    Intent componentIntent = new Intent(imageIntent);
                    componentIntent.setComponent(component);
                    intentList.add(componentIntent);
                    alreadyAddedComponents.add(component);
                } else if(allowOnlyWhitelistedApps && allowedApps.contains(resInfo.activityInfo.packageName)) {
                    Intent componentIntent = new Intent(imageIntent);
                    componentIntent.setComponent(component);
                    intentList.add(componentIntent);
                    alreadyAddedComponents.add(component);
                } else {
                    boolean isGalleryApp = isGalleryApp(component);
                    if(allowGallery && isGalleryApp) {
                        Intent componentIntent = new Intent(imageIntent);
                        componentIntent.setComponent(component);
                        intentList.add(componentIntent);
                        alreadyAddedComponents.add(component);
                    } else if(!isGalleryApp && !allowOnlyWhitelistedApps) {
                        Intent componentIntent = new Intent(imageIntent);
                        componentIntent.setComponent(component);
                        intentList.add(componentIntent);
                        alreadyAddedComponents.add(component);
                    }
                }
            }
        }

        return new Pair<>(cameraImageCaptureUri, intentList);
    }

    public static boolean isGalleryApp(ComponentName component) {
        // Matching uses only the package, so every activity of a listed package counts as a
        // gallery app.
        return GALLERY_APPS.contains(component.getPackageName());
    }

    private static final DateFormat ourDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * createTempFile inserts a random number between prefix and suffix, which gives names like
     * MaaS360_<yyyyMMdd_HHmmss>_<digits>.jpg in the public Pictures directory. It throws
     * IOException when the file cannot be created, and getImportIntents catches that.
     */
    private static File getCameraImageCaptureFile() throws IOException {
        String timeStamp = ourDateFormat.format(new Date());
        String imageFileName = "MaaS360_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    public static void refreshWidgets(Context context) {
        // An implicit broadcast with no extras. The two overloads below add the widgets-allowed
        // flag or the wipe flags to the same action.
        context.sendBroadcast(new Intent(IntentUtils.ACTION_REFRESH_WIDGETS));
    }

    public static void refreshWidgets(Context context, boolean widgetsAllowed) {
        context.sendBroadcast(new Intent(IntentUtils.ACTION_REFRESH_WIDGETS)
                .putExtra(IntentUtils.EXTRA_WIDGETS_ALLOWED, widgetsAllowed));
    }

    public static void refreshWidgetsOnWipe(Context context, boolean isMaasDeactivated) {
        // IS_WIPE_EVENT is always true here. IS_MAAS_DEACTIVATED carries the caller's value.
        context.sendBroadcast(new Intent(IntentUtils.ACTION_REFRESH_WIDGETS)
                .putExtra(IntentUtils.IS_WIPE_EVENT, true)
                .putExtra(IntentUtils.IS_MAAS_DEACTIVATED, isMaasDeactivated));
    }

    public static boolean bindService(Context context, Intent serviceIntent, ServiceConnection serviceConnection, int flags) {
        // Returns false without calling Context.bindService when the intent cannot be resolved to
        // a component.
        return addComponentToServiceIntent(context, serviceIntent) ? context.bindService(serviceIntent, serviceConnection, flags) : false;
    }

    public static ComponentName startService(Context context, Intent serviceIntent) {
        // Returns null without starting anything when the intent cannot be resolved to a
        // component.
        return addComponentToServiceIntent(context, serviceIntent) ? context.startService(serviceIntent) : null;
    }

    /**
     * Adds the resolved ComponentName to a passed in intent if the Intent doesn't already have a ComponentName.
     *
     * @param context    Required so that we can get the PackageManager.
     * @param serviceIntent The intent that will be used to start or bind the service.
     * @return True if the service was resolved correctly.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean addComponentToServiceIntent(Context context, Intent serviceIntent) {
        // An intent that already names a component is left as it is and counts as resolved.
        // Otherwise the caller's intent is changed in place to name the resolved component,
        // because the platform rejects implicit service intents on newer releases.
        if(serviceIntent.getComponent()==null){
            final PackageManager pm = context.getPackageManager();
            final ResolveInfo info = pm.resolveService(serviceIntent, 0);

            if(info != null){
                final ComponentInfo componentInfo;

                // ResolveInfo fills only one of these fields. The first non-null one supplies the
                // package and class name. providerInfo is checked only from KitKat on, where the
                // field exists.
                if (info.activityInfo != null) {
                    componentInfo = info.activityInfo;
                } else if (info.serviceInfo != null) {
                    componentInfo = info.serviceInfo;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && info.providerInfo != null) {
                    componentInfo = info.providerInfo;
                }else{
                    // Shouldn't happen.
                    componentInfo = null;
                }

                serviceIntent.setComponent(new ComponentName(componentInfo.applicationInfo.packageName, componentInfo.name));
            }else{
                Maas360Logger.w(TAG, "Unable to resolve service info for implicit intent " + serviceIntent);
                return false;
            }
        }
        return true;
    }

    /**
     * Call order for one dialog: onChooserShown when it appears, then, if a row is tapped,
     * onItemClicked followed by onChooserDismissed. Dismissing without a tap gives only
     * onChooserDismissed.
     */
    public static interface IAppChooserListener {
        public void onItemClicked(ListItem item);

        public void onChooserDismissed();

        public void onChooserShown();
    }

    /**
     * Either a divider, with null name and intent and isDivider true, or an app row with a label
     * and intent. toString returns the name, which is null for a divider.
     */
    public static class ListItem {
        public final String name;
        public final Intent intent;
        public final boolean isDivider;

        public ListItem() {
            this.name = null;
            this.intent = null;
            isDivider = true;
        }

        public ListItem(String text, Intent intent) {
            this.name = text;
            this.intent = intent;
            this.isDivider = false;
        }
        public String toString() {
            return name;
        }
    }

    /**
     * These ids are set on the views built in code so that a recycled row can find its image and
     * text views with findViewById.
     */
    private final static int APP_IMAGE_VIEW_ID = 0x10005;
    private final static int APP_NAME_VIEW_ID = 0x10006;
    /**
     * Tags mark which kind of row a view was built as. getViewTypeCount reports one type, so a
     * recycled convertView may be of either kind, and the tag decides whether it can be reused.
     */
    private final static String DIVIDER_TAG = "DIVIDER";
    private final static String CONTENT_TAG = "CONTENT";

    /**
     * Backs the chooser list with a fixed List<ListItem>. Observer registration is a no-op and
     * isEmpty always returns false, so the list is not expected to change after the dialog is
     * built.
     */
    private static class AppsListAdapter implements ListAdapter {
        private final List<ListItem> mItems;
        private final Activity mContext;
        private final IAppChooserListener mListener;
        private AlertDialog mDialog;

        public AppsListAdapter(List<ListItem> items, Activity context, IAppChooserListener listener) {
            this.mItems = items;
            this.mContext = context;
            this.mListener = listener;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false tells the list to ask isEnabled for each row, which keeps the
            // divider from being selectable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            ListItem item = mItems.get(position);
            return !item.isDivider;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0 and hasStableIds is false, so the list cannot rely on ids.
            // Clicks are mapped by position in showAppChooser.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListItem item = mItems.get(position);
            if(item.isDivider) {
                return inflateDividerLayout(position, convertView);
            } else {
                return inflateItemLayout(position, convertView, item);
            }
        }

        private View inflateItemLayout(int position, View convertView, ListItem item) {
            PackageManager pm = mContext.getPackageManager();
            LinearLayout appLayout;
            ImageView appImage;
            TextView appName;
            // A view is reused only if it was built as a content row. A divider view or a null
            // convertView leads to a new row being built.
            if(convertView != null && CONTENT_TAG.equals(convertView.getTag())) {
                appLayout = (LinearLayout) convertView;
                appImage = (ImageView) appLayout.findViewById(APP_IMAGE_VIEW_ID);
                appName = (TextView) appLayout.findViewById(APP_NAME_VIEW_ID);
            } else {
                appLayout = new LinearLayout(mContext);
                appLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Sizes are given in dp and converted to pixels. Example: at density 2.0, the 10dp
                // margin is 20px and the 40dp icon is 80px square. The text gets double the top
                // margin so it sits near the icon's vertical centre.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
                int imageViewSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
                appImage = new ImageView(mContext);
                appImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(imageViewSide, imageViewSide);
                imageViewLayoutParams.bottomMargin = margin;
                imageViewLayoutParams.topMargin = margin;
                imageViewLayoutParams.rightMargin = margin;
                imageViewLayoutParams.leftMargin = margin;
                appImage.setLayoutParams(imageViewLayoutParams);
                appImage.setId(APP_IMAGE_VIEW_ID);
                appLayout.addView(appImage);
                appName = new TextView(mContext);
                appName.setTextSize(18);
                appName.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewLayoutParams.bottomMargin = margin;
                textViewLayoutParams.topMargin = margin*2;
                textViewLayoutParams.rightMargin = margin;
                appName.setLayoutParams(textViewLayoutParams);
                appName.setId(APP_NAME_VIEW_ID);
                appLayout.addView(appName);
                appLayout.setTag(CONTENT_TAG);
            }
            appName.setText(item.name);
            // A LabeledIntent supplies its own icon. Otherwise the intent is resolved again and
            // each match's icon is set in turn, so the last resolved activity's icon is the one
            // shown.
            if(item.intent instanceof LabeledIntent) {
                appImage.setImageDrawable(((LabeledIntent) item.intent).loadIcon(pm));
            } else {
                List<ResolveInfo> resInfos = pm.queryIntentActivities(item.intent, 0);
                for(ResolveInfo resInfo : resInfos) {
                    appImage.setImageDrawable(resInfo.loadIcon(pm));
                }
            }

            return appLayout;
        }

        private View inflateDividerLayout(int position, View convertView) {
            LinearLayout headerLayout;
            // A divider view is reused only if its tag marks it as a divider. Otherwise a new 5dp
            // dark gray bar is built. Example: at density 3.0 the bar is 15px tall.
            if(convertView != null && DIVIDER_TAG.equals(convertView.getTag())) {
                headerLayout = (LinearLayout) convertView;
            } else {
                headerLayout = new LinearLayout(mContext);
                headerLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                headerLayout.setLayoutParams(params);
                headerLayout.setTag(DIVIDER_TAG);
            }
            return headerLayout;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always reporting non-empty means the list never shows its empty state, even when the
            // items list has no entries.
            return false;
        }

        /**
         * Stores the chooser dialog after it is created. Nothing in this adapter reads it.
         */
        public void setDialog(AlertDialog dialog) {
            this.mDialog = dialog;
        }
    }
}
