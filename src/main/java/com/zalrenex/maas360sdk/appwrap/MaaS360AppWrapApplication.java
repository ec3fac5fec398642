/*
 * Runs as the app's Application object: it starts SDK activation in the background and gates the
 * app's UI on the results. The constructor stores the instance in a static field. The activator
 * task reads that field, and on failure calls markSDKActivationFailed and then
 * showBlockingUIIfNecessary(true). Once that method sets the blocked flag, all four
 * startActivity/startActivities overrides drop their calls until unblockUIAccess clears it. The
 * gateway login dialog's Connect button calls the gateway service and then
 * showGatewayLoadingDialog. That progress dialog stays up until hideGatewayConnectingProgress
 * dismisses it and releases the orientation lock.
 */
package com.zalrenex.maas360sdk.appwrap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.dlpsdk.MaaS360SecureApplication;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.util.EnterpriseGatewayAuthType;
import com.zalrenex.maas360.android.utilities.ActivityUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.appwrap.activities.MaaS360AppWrapBlockingActivity;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Application class for apps using the wrapped SDK.
 * MaaS360 SDK would be initialized from this class.
 */
public class MaaS360AppWrapApplication extends MaaS360SecureApplication {

    /**
     * Tag used by every log call in this class.
     */
    private static final String                loggerName                     = MaaS360AppWrapApplication.class
                                                                                      .getSimpleName();

    /**
     * Set by the constructor and read directly by the activator task, so it is null only until the
     * framework constructs the application.
     */
    public static MaaS360AppWrapApplication    sharedInstance                 = null;

    /**
     * Package-private so the activator task can pass it to SDK initialisation as the listener.
     */
    final MaaS360AppWrapSDKListener            sdkListener                    = new MaaS360AppWrapSDKListener();

    /**
     * Last gateway login dialog built. It is checked so a second call never stacks a new dialog
     * over a showing one, and it is dismissed when the app goes to the background.
     */
    private AlertDialog                        mEnterpriseGatewayLoginDialog;

    /**
     * Static, so it spans all instances and dialogs. The checkbox sets it to its checked state on
     * every toggle, and once true, later prompt requests only log.
     */
    private static boolean                     isEGPromptDisabled             = false;

    /**
     * Volatile because the activation thread writes it while other threads read it in
     * showBlockingUIIfNecessary. Nothing here resets it to false.
     */
    private volatile boolean                   mSDKActivationFailed           = false;

    /**
     * Volatile for the same cross-thread reads. It is set only by showBlockingUIIfNecessary and
     * cleared only by unblockUIAccess.
     */
    private volatile boolean                   mAppUIAccessBlocked            = false;

    /**
     * Replaced with a new dialog on each successful showGatewayLoadingDialog call. The hide method
     * dismisses whichever one was created last.
     */
    private ProgressDialog                     mGatewayProgressDialog;

    /**
     * A single worker thread, so repeated activation requests run one after another rather than
     * concurrently.
     */
    final Executor                     mActivationExecutor            = Executors.newFixedThreadPool(1);

    /**
     * Same object as getSharedInstance, typed as the base application class.
     */
    public static MaaS360SecureApplication getApplication() {
        return getSharedInstance();
    }

    public MaaS360AppWrapApplication() {
        super();
        // Assigned here rather than in onCreate so the instance is reachable before onCreate
        // queues the activation task that dereferences it.
        sharedInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Queued after the base class's onCreate has run, so the base setup is complete before
        // activation starts.
        activateSDK();
    }

    /**
     * Activate the SDK
     */

    public void activateSDK() {
        // Checked when the method is called, but the actual initialisation runs later on the
        // executor. The method therefore returns before activation has finished or failed.
        if (!MaaS360SDK.isSDKActivated()) {
            Maas360Logger.i(loggerName, "Activating SDK.");
            // The cast passes one null element to the varargs parameter instead of a null array.
            new MaaS360AppWrapSDKActivatorTask().executeOnExecutor(mActivationExecutor, (Void) null);
        } else {
            Maas360Logger.i(loggerName, "SDK already activated.");
        }
    }

    /**
     * @return the shared application instance
     */
    public static MaaS360AppWrapApplication getSharedInstance() {
        return sharedInstance;
    }

    void markSDKActivationFailed() {
        mSDKActivationFailed = true;
    }

    /**
     * Shows blocking UI if necessary. If SDK activation failed, a selective
     * wipe is enforced, the device is not compliant or the device is rooted
     * while rooted devices are restricted, blocking UI will be displayed. If
     * the showAlways parameter is true, then blocking UI will be displayed
     * irrespective of the reason. Nothing is shown while the app is in the
     * background.
     * 
     * @param showAlways
     *            boolean flag for showing blocking UI
     * @return true if UI was blocked, false otherwise
     */

    public boolean showBlockingUIIfNecessary(boolean showAlways) {
        // Stays false when the app is in the background, so nothing is launched and the blocked
        // flag is left unchanged.
        boolean shouldLaunchBlockingActivity = false;

        if (isAppInForeground()) {
            // If SDK activation was not successful, display only blocking activity
            if (showAlways || mSDKActivationFailed) {
                shouldLaunchBlockingActivity = true;
            }

            // Policy state is consulted only when neither showAlways nor an activation failure has
            // already decided the result.
            if (!shouldLaunchBlockingActivity) {
                // Check if blocking activity has to be launched on account of
                // security posture violation or selective wipe.
                try {
                    // Any exception from these lookups is caught below and logged, leaving the
                    // result false. A failure to read state therefore does not block the UI.
                    MaaS360Policy policy = MaaS360SDKContextWrapper.getSharedInstance(true)
                            .getPolicy();
                    MaaS360DeviceSecurityInfo secInfo = MaaS360SDKContextWrapper.getSharedInstance(
                            true).getDeviceSecurityInfo();
                    MaaS360SelectiveWipeStatus selWipeStatus = MaaS360SDKContextWrapper
                            .getSharedInstance(true).getSelectiveWipeStatus();

                    // Check if selective wipe is in progress
                    if (selWipeStatus != null && selWipeStatus.isSelectiveWipeEnforced()
                            && selWipeStatus.isBlockContainerOnWipe()) {
                        shouldLaunchBlockingActivity = true;
                    } else {
                        // Check if device is compliant or not
                        if (secInfo != null && !secInfo.isPolicyCompliant()) {
                            shouldLaunchBlockingActivity = true;
                        } else {
                            // Check for a rooted device when the policy restricts it
                            if (policy != null && secInfo != null
                                    && policy.shouldRestrictRootedDevice()
                                    && secInfo.isDeviceRooted()) {
                                shouldLaunchBlockingActivity = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Maas360Logger.e(loggerName, e);
                }

            }

            if (shouldLaunchBlockingActivity) {
                // The flag is set before launching. super.startActivity is used because this
                // class's own override would reject the launch once the flag is true.
                mAppUIAccessBlocked = true;
                // Show blocking activity if necessary
                Intent intent = new Intent(this, MaaS360AppWrapBlockingActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                super.startActivity(intent);
            }
        }
        return shouldLaunchBlockingActivity;

    }

    /**
     * Unblocks UI access by the application
     */
    
    public void unblockUIAccess() {
        mAppUIAccessBlocked = false;
    }

    /**
     * Returns boolean indicating whether UI access is blocked or not
     * @return boolean indicating blocked or not
     */
    public boolean isUIAccessBlocked() {
        return mAppUIAccessBlocked;
    }

    /**
     * To display Enterprise gateway login dialog.
     * @param needAppForegroundCheck 
     *               boolean flag whether app foreground check is necessary
     */
    
    public void showEnterpriseGatewayDialog(boolean needAppForegroundCheck) {
        // Passing false skips the foreground test, so the dialog can be attempted even when the
        // app is not known to be in the foreground.
        if ((!needAppForegroundCheck) || isAppInForeground()) {
            // The disabled check comes first, so a disabled prompt is logged as such even if the
            // SDK is not activated or the UI is blocked.
            if (isEGPromptDisabled) {
                Maas360Logger.i(loggerName, "EG prompt disabled");
            } else if (MaaS360SDK.isSDKActivated() && (!isUIAccessBlocked())) {
                try {                    
                    MaaS360Policy policy = MaaS360SDKContextWrapper.getSharedInstance(false).getPolicy();
                    // A null policy or an empty access code returns from inside the try without
                    // building a dialog.
                    if ((policy == null) || TextUtils.isEmpty(policy.getEGAccessCode())) {
                        Maas360Logger.w(loggerName, "Policy empty or access code not set. Skip EG prompt");
                        return;
                    }
                    final MaaS360Context maas360ContextInternal = MaaS360SDK.getContext();

                    // If a dialog from an earlier call is still showing, this call does nothing.
                    if ((mEnterpriseGatewayLoginDialog == null)
                            || (!mEnterpriseGatewayLoginDialog.isShowing())) {
                        // The fields below set explicit black text and white backgrounds on top of
                        // the light Holo theme.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                                android.R.style.Theme_Holo_Light));
                        LinearLayout enterpriseGatewayLoginView = new LinearLayout(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        enterpriseGatewayLoginView.setLayoutParams(layoutParams);
                        enterpriseGatewayLoginView.setOrientation(LinearLayout.VERTICAL);
                        enterpriseGatewayLoginView.setPadding(10, 10, 10, 10);

                        // Add fields for username, domain and password
                        TextView usernameLabel = new TextView(this);
                        usernameLabel.setText("Username:");
                        usernameLabel.setPadding(0, 5, 0, 5);
                        usernameLabel.setTextColor(Color.BLACK);
                        final EditText editUsername = new EditText(this);
                        editUsername.setHint("Username");
                        // A null username from the context becomes an empty field instead of
                        // failing.
                        editUsername.setText(maas360ContextInternal.getUsername()==null?"":maas360ContextInternal.getUsername());
                        editUsername.setPadding(7, 5, 0, 5);
                        editUsername.setBackgroundColor(Color.WHITE);
                        editUsername.setTextColor(Color.BLACK);
                        enterpriseGatewayLoginView.addView(usernameLabel);
                        enterpriseGatewayLoginView.addView(editUsername);

                        // Created even when it is not added to the layout, so the Connect handler
                        // always holds a non-null reference. That handler reads it only for AD
                        // authentication.
                        final EditText editDomainName = new EditText(this);
                        // The auth type comes from MaaS360SDK.getPolicy() here, not from the
                        // wrapper policy checked above. An exception from either is caught by the
                        // outer catch.
                        if (MaaS360SDK.getPolicy().getEnterpriseGatewayAuthType() == EnterpriseGatewayAuthType.AD) {

                            TextView domainLabel = new TextView(this);
                            domainLabel.setText("Domain: ");
                            domainLabel.setPadding(0, 5, 0, 5);
                            domainLabel.setTextColor(Color.BLACK);

                            editDomainName.setHint("Domain");
                            editDomainName.setText(maas360ContextInternal.getDomain()==null?"":maas360ContextInternal.getDomain());
                            editDomainName.setPadding(7, 5, 0, 5);
                            editDomainName.setBackgroundColor(Color.WHITE);
                            editDomainName.setTextColor(Color.BLACK);
                            enterpriseGatewayLoginView.addView(domainLabel);
                            enterpriseGatewayLoginView.addView(editDomainName);
                        }

                        TextView passwordLabel = new TextView(this);
                        passwordLabel.setText("Enter Password: ");
                        passwordLabel.setPadding(0, 5, 0, 5);
                        passwordLabel.setTextColor(Color.BLACK);

                        final EditText editPassword = new EditText(this);
                        editPassword.setHint("Password");
                        // Combining the text class with the password variation makes the field
                        // mask its input.
                        editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        editPassword.setPadding(7, 5, 0, 5);
                        editPassword.setBackgroundColor(Color.WHITE);
                        editPassword.setTextColor(Color.BLACK);
                        enterpriseGatewayLoginView.addView(passwordLabel);
                        enterpriseGatewayLoginView.addView(editPassword);

                        builder.setTitle("Connect to enterprise gateway");
                        // Add the buttons
                        builder.setPositiveButton("Connect",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            String domainName=null;
											// The auth type is read again at click time. For
											// non-AD types the domain comes from the context and
											// may be null.
											if (MaaS360SDK.getPolicy()
                                                    .getEnterpriseGatewayAuthType() == EnterpriseGatewayAuthType.AD) {
												domainName = editDomainName
                                                        .getText().toString();
											} else {
												domainName = maas360ContextInternal
														.getDomain();
											}
											// Arguments are passed as domain, username, password,
											// in that order.
											MaaS360SDK.getEnterpriseGatewayService().connect(
                                                    domainName,
                                                    editUsername.getText().toString(),
                                                    editPassword.getText().toString());
                                            // The soft keyboard is hidden only when a view in the
                                            // dialog has focus, since its window token is needed.
                                            if (mEnterpriseGatewayLoginDialog.getCurrentFocus() != null) {
                                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(
                                                        mEnterpriseGatewayLoginDialog.getCurrentFocus().getWindowToken(),
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                        } catch (Exception e) {
                                            Maas360Logger.e(loggerName, e);
                                        }
                                        // Both the dismiss and the loading dialog run after the
                                        // catch, so the spinner appears even if connect threw.
                                        dialog.dismiss();
                                        showGatewayLoadingDialog();
                                    }
                                });
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        // Blank label that adds vertical space between the password field and the
                        // checkbox.
                        TextView emptyView = new TextView(this);
                        emptyView.setText("");
                        emptyView.setPadding(0, 5, 0, 5);
                        emptyView.setTextColor(Color.BLACK);
                        enterpriseGatewayLoginView.addView(emptyView);

                        CheckBox dontShowAgainCheckBox = new CheckBox(this);
                        dontShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                // Takes effect immediately on toggle, so the choice persists even
                                // if the user then presses Cancel.
                                isEGPromptDisabled = isChecked;                               
                            }
                        });
                        
                        dontShowAgainCheckBox.setText("Don't prompt again.");
                        dontShowAgainCheckBox.setTextColor(Color.BLACK);
                        enterpriseGatewayLoginView.addView(dontShowAgainCheckBox);

                        builder.setView(enterpriseGatewayLoginView);
                        // Create the AlertDialog
                        mEnterpriseGatewayLoginDialog = builder.create();
                        // Applied after create and before show, as window features must be
                        // requested before the dialog's content is shown.
                        mEnterpriseGatewayLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        WindowManager.LayoutParams windowParams = mEnterpriseGatewayLoginDialog.getWindow()
                                .getAttributes();
                        // Anchors the dialog to the top centre of the screen.
                        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        // The dialog is built on the application context rather than an activity.
                        // The system alert window type lets it show without an activity window
                        // token.
                        mEnterpriseGatewayLoginDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        mEnterpriseGatewayLoginDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        mEnterpriseGatewayLoginDialog.show();

                    }
                } catch (Exception e) {
                    Maas360Logger.e(loggerName, e);
                }
            } else {
                Maas360Logger.e(loggerName, "Not prompting for EG. UI access blocked.");
            }
        } else {
            Maas360Logger.i(loggerName, "App in background, not showing prompt for gateway");
        }
    }

    @Override
    protected void onAppBackground() {
        super.onAppBackground();
        // If EG dialog is shown, dismiss it
        if ((mEnterpriseGatewayLoginDialog != null) && (mEnterpriseGatewayLoginDialog.isShowing())) {
            mEnterpriseGatewayLoginDialog.dismiss();
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        // This and the three overrides below drop the launch with only a log entry, with no
        // exception, while UI access is blocked.
        if (mAppUIAccessBlocked) {
            Maas360Logger.e(loggerName, "App UI access blocked. Not allowing start activities call");
        } else {
            super.startActivities(intents);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        if (mAppUIAccessBlocked) {
            Maas360Logger.e(loggerName, "App UI access blocked. Not allowing start activities call");
        } else {
            super.startActivities(intents, bundle);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (mAppUIAccessBlocked) {
            Maas360Logger.e(loggerName, "App UI access blocked. Not allowing start activity call");
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle option) {
        if (mAppUIAccessBlocked) {
            Maas360Logger.e(loggerName, "App UI access blocked. Not allowing start activity call");
        } else {
            super.startActivity(intent, option);
        }
    }

    /**
     * Method to show Gateway connecting dialog when EG connects.
     */
    public void showGatewayLoadingDialog() {

        try {
            // A ProgressDialog needs an activity context, so the running activity is used. Its
            // orientation is locked until hideGatewayConnectingProgress sets it back to
            // unspecified.
            Activity activity = MaaS360SDKContextWrapper.getSharedInstance(false)
                    .getRunningActivity();
            if (activity != null) {
                ActivityUtils.lockOrientation(activity);
                mGatewayProgressDialog = new ProgressDialog(MaaS360SDKContextWrapper
                        .getSharedInstance(false).getRunningActivity());
            } else {
                Maas360Logger.e(loggerName, "showGatewayLoadingDialog : Running activity is null");
                // Returns without creating a dialog, leaving any earlier mGatewayProgressDialog in
                // place.
                return;
            }
        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(loggerName, "Gateway connecting dialog : SDK not activated");
            return;
        }
        mGatewayProgressDialog.setTitle("Connecting to Gateway");
        mGatewayProgressDialog.setMessage("Connecting...");
        // Not cancelable, so the back button cannot close it and hideGatewayConnectingProgress is
        // the way it is dismissed.
        mGatewayProgressDialog.setCancelable(false);
        mGatewayProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mGatewayProgressDialog.show();
    }

    /**
     * Method to hide Gateway connecting progress dialog.
     */
    public void hideGatewayConnectingProgress() {
        try {
            Activity activity = MaaS360SDKContextWrapper.getSharedInstance(false)
                    .getRunningActivity();
            if (activity != null) {
                // The orientation is released before the dismiss. The dismiss below still runs
                // when the activity lookup fails or the SDK is not activated.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                Maas360Logger.e(loggerName,
                        "hideGatewayConnectingProgress : Running activity is null");
            }
        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(loggerName, "Gateway hide dialog : SDK not activated");
        }
        // The null check covers cases where showGatewayLoadingDialog was never called or returned
        // before creating a dialog.
        if (mGatewayProgressDialog != null && mGatewayProgressDialog.isShowing()) {
            mGatewayProgressDialog.dismiss();
        }
    }
}
