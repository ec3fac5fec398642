/*
 * Holds the SDK's one process-wide instance, which connects the host app to an installed companion
 * app, keeps the state that app reports, and applies wipe and lock decisions. initSDK builds the
 * instance; the constructor finds the companion package once, sets up file logging, starts
 * tracking activities and binds a remote init call. Results come back through the public setters
 * and the onSDKActivated, onSDKDeactivated and onAppAuthFailed callbacks, which flip mIsActivated.
 * Activation gates getSharedInstance(false), checkForSSO, requestSelectiveWipe and
 * reportDocsUploadInfo. Wipes, lock changes and policy updates fan out to the listener, the DLP
 * SDK and the gateway proxy, but only if the proxy has been created.
 */
package com.zalrenex.maas360sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.dlpsdk.IMaaS360SDKNotificationConfig;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsUploadInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.util.AuthenticationStatus;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.ipc.util.SharedInterAppSecret;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.exception.MaaS360SDKInitializationException;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.IMaaS360SDKListener;
import com.zalrenex.maas360sdk.external.IMaaS360SDKPolicyAutoEnforceInfo;
import com.zalrenex.maas360sdk.ipc.service.CheckForSSOMethod;
import com.zalrenex.maas360sdk.ipc.service.InitializeSDKMethod;
import com.zalrenex.maas360sdk.ipc.service.MaaS360RemoteMethod;
import com.zalrenex.maas360sdk.ipc.service.ReportDocsUploadInfoMethod;
import com.zalrenex.maas360sdk.ipc.service.RequestSelectiveWipeMethod;
import com.zalrenex.maas360sdk.service.EnterpriseGatewayServiceProxy;
import com.zalrenex.maas360sdk.service.IEnterpriseGatewayService;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

import java.io.File;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @exclude
 * 
 */
public class MaaS360SDKContextWrapper {

    private final static String       loggerName               = MaaS360SDKContextWrapper.class
                                                                       .getSimpleName();

    /**
     * Action set on the bind intent; the explicit component set in executeRemoteMethod picks the
     * target service.
     */
    private final static String       REMOTE_MAAS_SERVICE_INTENT_ACTION = "com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService";

    /**
     * Replaced only inside the synchronized initSDK; it is volatile so that the unsynchronized
     * isSDKActivated sees the latest instance.
     */
    private static volatile MaaS360SDKContextWrapper sharedInstance            = null;

    /**
     * Cached state with no logic of its own; it stays null until the matching setter is called, so
     * callers of the getters must handle null.
     */
    private MaaS360Context            mContext;
    private MaaS360DeviceSecurityInfo mDeviceSecurityInfo;
    private MaaS360Policy             mPolicy;
    private MaaS360SelectiveWipeStatus mSelectiveWipeStatus;
    private MaaS360UserInfo           mUserInfo;
    private MaaS360DeviceIdentityAttributes mDeviceIdentityAttributes;
    private MaaS360AppConfig          mAppConfig;
    private MaaS360FirstPartyAppContext             mFirstPartyAppContext;
    private MaaS360DocsAppConfig      mDocsAppConfig;
    private MaaS360PIMAppConfig       mPIMAppConfig;

    private final Application		        mApplicationContext;

    private EnterpriseGatewayServiceProxy mEnterpriseGatewayService;

    /**
     * Starts unlocked, so the first setContainerLockStatus(true) counts as a change and notifies
     * the listener.
     */
    private boolean                   mIsContainerLocked = false;
    /**
     * Set only by onSDKActivated and cleared by onSDKDeactivated and some onAppAuthFailed
     * statuses; it is volatile because those callbacks and the activation checks may run on
     * different threads.
     */
    private volatile boolean          mIsActivated       = false;

    private final String              mDeveloperKey;
    private final String              mLicenseKey;
    private final IMaaS360SDKListener mListener;

    /**
     * Looked up once at construction and never refreshed; executeRemoteMethod, checkForSSO and
     * getInstalledMaaSApp all use this cached value.
     */
    private final PackageInfo         mInstalledMaasApp;
    
    private final IMaaS360SDKPolicyAutoEnforceInfo mAutoEnforceInfo;
    
    /**
     * Installed companion builds with a lower versionCode are rejected in executeRemoteMethod,
     * which wipes and reports UNSUPPORTED_MAAS_VERSION.
     */
    private static final int MIN_MAAS_APP_VERSION_CODE = 600461000;

    private static final String SDK_LOGS                   = "MaaS360SDK.log";
    private static final String SDK_X_LOGS                  = "MaaS360SDK_X.log";
    private static final String SDK_UPGRADE_LOGS           = "MaaS360SDK_upgrade.log";
    private static final String SDK_DATA_LOGS              = "MaaS360SDK_data_logs.log";

    private static final String  LOG_DIR_NAME               = "logs";
    
    /**
     * This is static and shared by every instance. Activities are pushed on resume (an activity
     * already held moves to the top) and removed on stop, so the top is the most recently resumed
     * activity that has not stopped.
     */
    private static Stack<Activity> mActivityStack = new Stack<>();


    /**
     * Time in milliseconds of the last SSO check; 0 means no recent check, so the 5-second
     * throttle in checkForSSO lets the next call through.
     */
    private AtomicLong mLastSSOCheckTime = new AtomicLong(0L);

    /**
     * Kept so that initSDK can unregister these callbacks when it replaces an unactivated
     * instance.
     */
    private ActivityLifecycleCallbacks mLifecycleCallbacks;

    /**
     * Only initSDK calls this, after validating its arguments. The order matters: fields used by
     * executeRemoteMethod and wipeSDKData must be assigned before the remote init call at the end.
     */
    private MaaS360SDKContextWrapper(Application context, String devKey, String licKey,
            IMaaS360SDKListener listener, IMaaS360SDKPolicyAutoEnforceInfo autoEnforceInfo, IMaaS360SDKNotificationConfig blockingNotification) {
    		
        Maas360Logger.d(loggerName, "Initializing MaaS360 SDK");

        mApplicationContext = context;
        mAutoEnforceInfo = autoEnforceInfo;
        
        // The created object is not stored here; every other method reaches the DLP SDK through
        // MaaS360DLPSDK.getInstance().
        new MaaS360DLPSDK(context, autoEnforceInfo, blockingNotification);

        mDeveloperKey = devKey;
        mLicenseKey = licKey;
        mListener = listener;

        // The tag uses the app label, or the package name when the label is empty, so that log
        // lines from different host apps can be told apart.
        String appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        if (TextUtils.isEmpty(appName)) {
        	appName = context.getPackageName();
        }
        Maas360Logger.setLogTag(appName + ":MaaS360SDK");
        
        // Enable SDK logging
        String logDirPath = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + LOG_DIR_NAME + File.separator;

        // The logs directory sits beside the files directory under the app's data directory.
        // mkdirs returns false if the directory already exists, which is fine because its result
        // is not checked.
        File logDir = new File(logDirPath);
        logDir.mkdirs();
        Maas360Logger.startFileLogging(logDirPath + SDK_LOGS, logDirPath + SDK_X_LOGS,
                logDirPath + SDK_UPGRADE_LOGS, logDirPath + SDK_DATA_LOGS);

        // Must run before executeRemoteMethod below, which fails fast when this is null.
        mInstalledMaasApp = getInstalledMaaSAppPackage();
        
        // The callbacks keep mActivityStack in step for getRunningActivity and reset the SSO
        // throttle; they must be registered before the remote init, so activities resumed from
        // then on are tracked.
        context.registerActivityLifecycleCallbacks(mLifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                Maas360Logger.d(loggerName, "activity stopped : " + activity.toString());
                // Removing on stop rather than on pause keeps an activity listed while it is only
                // partly covered.
                mActivityStack.remove(activity);
            }
            
            @Override
            public void onActivityStarted(Activity activity) {
                
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
                Maas360Logger.d(loggerName, "activity resumed : " + activity.toString());
                // Removing first keeps each activity in the stack at most once, so a second resume
                // moves it to the top instead of adding a duplicate.
                mActivityStack.remove(activity);
                mActivityStack.push(activity);
            }
            

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing the timestamp when any activity pauses means the next checkForSSO, for
                // example after the app returns to the foreground, is not skipped by the 5-second
                // throttle.
                mLastSSOCheckTime.set(0);
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                
            }
            
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                
            }
        });
        
        // Runs the remote init in the constructor; binding failures are reported to mListener, so
        // the listener may be called before initSDK returns.
        executeRemoteMethod(new InitializeSDKMethod());
    }

    public static synchronized void initSDK(Application context, String devKey,
            String licKey, IMaaS360SDKListener listener, IMaaS360SDKPolicyAutoEnforceInfo autoEnforceInfo, IMaaS360SDKNotificationConfig blockingNotification) throws MaaS360SDKInitializationException {
    		
        // Re-initialising is refused only when the current instance has activated. A created but
        // not yet activated instance is replaced by a new one. The replaced instance's lifecycle
        // callbacks are unregistered; the new instance registers its own and starts another remote
        // init.
        if (sharedInstance != null && sharedInstance.mIsActivated) {
            Maas360Logger.e(loggerName, "Attempt to initialize an already initialized SDK.");
            throw new MaaS360SDKInitializationException("SDK already initialized");
        }

        // This check comes after the activation check, so an activated SDK reports "already
        // initialized" even for invalid arguments. autoEnforceInfo and blockingNotification are
        // not validated here.
        if (context == null || TextUtils.isEmpty(devKey) || TextUtils.isEmpty(licKey)
                || listener == null) {
            throw new MaaS360SDKInitializationException("Invalid parameters");
        }

        // Without this, the old instance's callbacks would stay registered and keep changing the
        // shared static activity stack and its own SSO timestamp.
        if (sharedInstance != null) {
            sharedInstance.mApplicationContext.unregisterActivityLifecycleCallbacks(sharedInstance.mLifecycleCallbacks);
        }
        sharedInstance = new MaaS360SDKContextWrapper(context, devKey, licKey, listener, autoEnforceInfo, blockingNotification);
    }

    /**
     * Lets code outside this class set the throttle time; checkForSSO itself reads the time but
     * never updates it.
     */
    public void updateLastSSOCheckTime(long ms) {
        mLastSSOCheckTime.set(ms);
    }

    /**
     * With isInitRequest true, an instance that exists but is not yet activated is returned; with
     * false, activation is required. Either way a missing instance throws.
     */
    public static synchronized MaaS360SDKContextWrapper getSharedInstance(boolean isInitRequest)
            throws MaaS360SDKNotActivatedException {
        if (sharedInstance == null) {
            Maas360Logger.i(loggerName, "SDK not intialized");
            throw new MaaS360SDKNotActivatedException();
        } else if (!isInitRequest && !sharedInstance.mIsActivated) {
            Maas360Logger.i(loggerName, "SDK instance not activated");
            throw new MaaS360SDKNotActivatedException();
        }
        return sharedInstance;
    }
    
    public String getPackageName() {
    	return mApplicationContext.getPackageName();
    }
    
    public IMaaS360SDKPolicyAutoEnforceInfo getAutoEnforceInfo() {
    	return mAutoEnforceInfo;
    }

    /**
     * Checks the cached companion package, then binds its remote service with remoteMethodCall as
     * the ServiceConnection. The call's own work happens in that connection's callbacks, so this
     * method always returns null. A missing or too-old companion triggers wipeSDKData and an
     * activation failure instead of a bind.
     */
    public Object executeRemoteMethod(MaaS360RemoteMethod remoteMethodCall) {

        Maas360Logger.d(loggerName, "Connecting to MaaS app");
        if (mInstalledMaasApp == null) {
            Maas360Logger.e(loggerName, "MaaS app not installed");
            wipeSDKData(SelectiveWipeReasons.MAAS_NOT_INSTALLED);
            mListener.onActivationFailed(AuthenticationStatus.MAAS_NOT_INSTALLED,
                    "MAAS_NOT_INSTALLED");
        } else if (mInstalledMaasApp.versionCode < MIN_MAAS_APP_VERSION_CODE) {
            Maas360Logger.e(loggerName, "Incompatible version of MaaS app "
                    + mInstalledMaasApp.versionName);
            wipeSDKData(SelectiveWipeReasons.UNSUPPORTED_MAAS_VERSION);
            mListener.onActivationFailed(AuthenticationStatus.UNSUPPORTED_MAAS_VERSION,
                    "UNSUPPORTED_MAAS_VERSION");
        } else {
            // Starting at -1 allows up to four bind attempts: bindTries goes 0, 1, 2, 3, and the
            // loop stops once bindService returns true or bindTries reaches 3.
            int bindTries = -1;
            boolean success = false;
            Intent remoteServiceIntent = new Intent(REMOTE_MAAS_SERVICE_INTENT_ACTION);

            ComponentName componentName = new ComponentName(
            		mInstalledMaasApp.packageName, "com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService");
            remoteServiceIntent.setComponent(componentName);

            try {
                while (!success && bindTries < 3) {
                    bindTries++;
                    success = mApplicationContext.bindService(remoteServiceIntent, remoteMethodCall,
                            Context.BIND_AUTO_CREATE);
                }

                // Only failure is reported here; a successful bind gives no callback until the
                // connection is made.
                if (!success) {
                    Maas360Logger.e(loggerName, "Unable to bind service to MaaS");
                    mListener.onActivationFailed(AuthenticationStatus.UNABLE_TO_CONNECT_MAAS,
                            "UNABLE_TO_CONNECT");
                }
            } catch (SecurityException e) {
                // bindService throws SecurityException when the caller may not bind the target
                // service; this is reported as CONNECTION_NOT_PERMITTED and not thrown on.
                Maas360Logger.e(loggerName, "Service connection not permitted", e);
                mListener.onActivationFailed(AuthenticationStatus.CONNECTION_NOT_PERMITTED,
                        "CONNECTION_NOT_PERMITTED");
            }
        }
        return null;
    }
    
    /**
     * Disconnects the gateway proxy if it was ever created, then clears app data only when
     * auto-enforcement of selective wipe is on. The listener hears onSelectiveWipeApplied only in
     * that case. mAutoEnforceInfo is dereferenced, so it must be non-null.
     */
    public void wipeSDKData(SelectiveWipeReasons selectiveWipeReason) {
        Maas360Logger.i(loggerName, "Wiping SDK");
        if (mEnterpriseGatewayService != null) {
            Maas360Logger.d(loggerName, "Disconnecting Enterprise gateway");
            mEnterpriseGatewayService.disconnect();
        }
        
        if (mAutoEnforceInfo.shouldAutoEnforceSelectiveWipe()) {
            Maas360Logger.i(loggerName, "Wiping App data");
            MaaS360DLPSDKUtils.wipeAppData(mApplicationContext);
            mListener.onSelectiveWipeApplied(selectiveWipeReason);
        } else {
            Maas360Logger.i(loggerName, "Selective wipe not auto-enforced, skip wipe data.");
        }
    }

    /**
     * Returns the first installed package that the companion-name check accepts, in the order
     * PackageManager lists them, or null if none does. Each call queries the package list again.
     */
    private PackageInfo getInstalledMaaSAppPackage() {
        PackageManager pm = mApplicationContext.getPackageManager();
        List<PackageInfo> applicationList = pm.getInstalledPackages(0);
        for (PackageInfo app : applicationList) {
            if (MaaS360AppUtils.MaaS360AppPackageNames.isMaaS360App(app.packageName)) {
                return app;
            }
        }
        return null;
    }
    
    /**
     * Unlike getInstalledMaaSApp, this queries again, so it can differ from the cached package if
     * apps were installed or removed after init.
     */
    public String getInstalledMaaSAppPackageName() {
        PackageInfo info = getInstalledMaaSAppPackage();
        return info == null ? null : info.packageName;
    }
    
    public Context getApplicationContext() {
    	return mApplicationContext;
    }

    public String getDeveloperKey() {
        return mDeveloperKey;
    }

    public String getLicenseKey() {
        return mLicenseKey;
    }

    public IMaaS360SDKListener getListener() {
        return mListener;
    }

    /**
     * Synchronized so that only one proxy is created and registered as the DLP SDK gateway
     * listener; setPolicy, setSelectiveWipeStatus and wipeSDKData reach the gateway only after
     * this has run once.
     */
    public synchronized IEnterpriseGatewayService getEnterpriseGatewayService() {
        if (mEnterpriseGatewayService == null) {
            mEnterpriseGatewayService = new EnterpriseGatewayServiceProxy();
            MaaS360DLPSDK.getInstance().getEnterpriseGatewayService()
                    .setListener(mEnterpriseGatewayService);
        }
        return mEnterpriseGatewayService;
    }

    public MaaS360Context getContext() {
        return mContext;
    }
    
    public void setFirstPartyAppContext(MaaS360FirstPartyAppContext appContext) {
    		this.mFirstPartyAppContext = appContext;
    }
    
    public MaaS360FirstPartyAppContext getFirstPartyAppContext() {
    		return this.mFirstPartyAppContext;
    }

	public MaaS360PIMAppConfig getPIMAppConfig() {
		return mPIMAppConfig;
	}

	public void setPIMAppConfig(MaaS360PIMAppConfig mPIMAppConfig) {
		this.mPIMAppConfig = mPIMAppConfig;
	}
	
	public MaaS360DocsAppConfig getDocsAppConfig() {
		return mDocsAppConfig;
	}

	public void setDocsAppConfig(MaaS360DocsAppConfig mDocsAppConfig) {
		this.mDocsAppConfig = mDocsAppConfig;
	}

	public void setContext(MaaS360Context context) {
        this.mContext = context;
    }

    public MaaS360DeviceSecurityInfo getDeviceSecurityInfo() {
        return mDeviceSecurityInfo;
    }

    public void setDeviceSecurityInfo(MaaS360DeviceSecurityInfo deviceSecInfo) {
        this.mDeviceSecurityInfo = deviceSecInfo;
    }

    /**
     * Returns the stored policy
     * 
     * @return The stored policy
     */
    public MaaS360Policy getPolicy() {
        return mPolicy;
    }

    /**
     * Sets the given policy as the stored policy
     * 
     * @param policy
     *            The policy to store
     */
    public void setPolicy(MaaS360Policy policy) {
        // Stored first, so the gateway proxy and later getPolicy calls see the same policy; before
        // the proxy exists, only the field changes.
        this.mPolicy = policy;
        if (mEnterpriseGatewayService != null) {
            mEnterpriseGatewayService.onPolicyUpdate(policy);
        }
    }
    
    /**
     * Returns the selective wipe information
     * 
     * @return The selective wipe information
     */
    public MaaS360SelectiveWipeStatus getSelectiveWipeStatus() {
        return mSelectiveWipeStatus;
    }

    /**
     * Sets the given selective wipe status
     * 
     * @param selectiveWipeStatus
     *            The selectiveWipeStatus to store
     */
    public void setSelectiveWipeStatus(MaaS360SelectiveWipeStatus selectiveWipeStatus) {
        this.mSelectiveWipeStatus = selectiveWipeStatus;
        // selectiveWipeStatus must not be null, because it is dereferenced here. An enforced wipe
        // disconnects the gateway but does not call wipeSDKData.
        if (selectiveWipeStatus.isSelectiveWipeEnforced() && mEnterpriseGatewayService != null) {
            mEnterpriseGatewayService.disconnect();
        }
    }

    /**
     * Returns the stored user info
     * 
     * @return The stored user info
     */
    public MaaS360UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Sets the given user info as the stored user info
     * 
     * @param userInfo
     *            The user info to store
     */
    public void setUserInfo(MaaS360UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }
    
    /**
     * Returns the stored device identity attributes
     * 
     * @return The stored device identity info
     */
    public MaaS360DeviceIdentityAttributes getDeviceIdentityAttributes() {
        return mDeviceIdentityAttributes;
    }

    /**
     * Sets the given device identity attributes as the stored device identity info
     * 
     * @param deviceIdentityAttributes
     *            The device identity info to store
     */
    public void setDeviceIdentityAttributes(MaaS360DeviceIdentityAttributes deviceIdentityAttributes) {
        this.mDeviceIdentityAttributes = deviceIdentityAttributes;
    }

    /**
     * Returns the app config
     * 
     * @return The app config
     */
    public MaaS360AppConfig getAppConfig() {
        return mAppConfig;
    }

    /**
     * Sets the given app config as the stored app config
     * 
     * @param appConfig
     *            The app config to store
     */
    public void setAppConfig(MaaS360AppConfig appConfig) {
        this.mAppConfig = appConfig;
    }

    public boolean isContainerLocked() {
        return mIsContainerLocked;
    }

    /**
     * Pushes the lock state to the DLP SDK and may start an SSO check. It broadcasts
     * SSO_CHECK_COMPLETE locally while unlocked and notifies the listener only when the state
     * actually changes.
     */
    public void setContainerLockStatus(boolean isLocked) {
        // XOR is true only on a change: false to true or true to false gives true, while true to
        // true gives false, so repeated identical updates do not reach the listener.
        boolean notify = mIsContainerLocked ^ isLocked;
        mIsContainerLocked = isLocked;
        // The DLP SDK is told it is locked only when SSO is also auto-enforced; with
        // auto-enforcement off it always gets false.
        MaaS360DLPSDK.getInstance().onContainerLockUpdate(mIsContainerLocked && mAutoEnforceInfo.shouldAutoEnforceSSO());
        
        // The SSO check is only started while the app is in the foreground; checkForSSO may still
        // skip it if not activated, the secret is missing or the check is throttled.
        if (mIsContainerLocked && mAutoEnforceInfo.shouldAutoEnforceSSO() && MaaS360AppUtils.isAppInForeground(mApplicationContext)) {
            checkForSSO();
        }
        
        // The broadcast is sent on every unlocked update, including repeated ones, unlike the
        // listener call below.
        if (!mIsContainerLocked) {
            Maas360Logger.d(loggerName, "Sending container unlocked.");
            LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(new Intent("SSO_CHECK_COMPLETE"));
        }
        
        if (notify) {
            mListener.onContainerLockUpdate(mIsContainerLocked);
        }
    }

    /**
     * Static and unsynchronized; it reads the volatile sharedInstance once per field access and
     * returns false before initSDK has run.
     */
    public static boolean isSDKActivated() {
        return sharedInstance != null && sharedInstance.mIsActivated;
    }

    /**
     * The status decides two things separately. Data is wiped unless the status is
     * MAAS_NOT_INITIALIZED, UNABLE_TO_CONNECT_MAAS, UNKNOWN_ERROR or INVALID_SDK_VERSION.
     * Activation is cleared unless it is one of the first two. So UNKNOWN_ERROR deactivates
     * without wiping, and UNABLE_TO_CONNECT_MAAS does neither. The listener is always told.
     * packageName is not used.
     */
    public void onAppAuthFailed(String packageName, AuthenticationStatus appAuthStatus,
            String reason) {

        Maas360Logger.i(loggerName, "App authentication failed. Reason : " + appAuthStatus.toString());
        if (appAuthStatus != AuthenticationStatus.MAAS_NOT_INITIALIZED
                && appAuthStatus != AuthenticationStatus.UNABLE_TO_CONNECT_MAAS
                && appAuthStatus != AuthenticationStatus.UNKNOWN_ERROR
                && appAuthStatus != AuthenticationStatus.INVALID_SDK_VERSION) {
            wipeSDKData(SelectiveWipeReasons.AUTH_FAILED);
        }
        if (appAuthStatus != AuthenticationStatus.MAAS_NOT_INITIALIZED
                && appAuthStatus != AuthenticationStatus.UNABLE_TO_CONNECT_MAAS) {
            mIsActivated = false;
        }
        mListener.onActivationFailed(appAuthStatus, reason);
    }

    /**
     * The flag is set before the broadcast so that listeners reacting to SDK_ACTIVATED already
     * pass the activation checks.
     */
    public void onSDKActivated() throws MaaS360SDKNotActivatedException {
        mIsActivated = true;
        
        MaaS360IPCUtils.notifyListener(null, Event.SDK_ACTIVATED);
    }
    
    /**
     * Clears activation before wiping, so activation-gated calls made during the wipe already see
     * the SDK as inactive.
     */
    public void onSDKDeactivated(SelectiveWipeReasons reason) {
        Maas360Logger.i(loggerName, "SDK deactivated");
        mIsActivated = false;
        wipeSDKData(reason);
    }
    
    public boolean isMaaSAppInstalled() {
        return mInstalledMaasApp != null;
    }

    /**
     * Returns early, without binding, when the SDK is not activated, no companion is cached, no
     * shared secret exists for it, or the last check was under 5000 ms ago. For example, with the
     * last check at t=10000 a call at t=13000 is skipped and one at t=15000 proceeds.
     */
    public void checkForSSO() {
        if (!mIsActivated) {
            Maas360Logger.w(loggerName, "SDK not activated.");
            return;
        }
        if (mInstalledMaasApp == null) {
            Maas360Logger.w(loggerName, "MaaS app not installed");
            return;
        }
        // Only a non-empty secret lets the check go ahead.
        String secret = SharedInterAppSecret.getSharedSecret(getApplicationContext(), mInstalledMaasApp.packageName);
        if (TextUtils.isEmpty(secret)) {
            Maas360Logger.w(loggerName, "Shared secret not found for app: " + mInstalledMaasApp);
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastSSOCheckTime.get() < 5000) {
            Maas360Logger.d(loggerName,
                    "Last SSO check with MaaS360 app was less than 5s ago. Skipping.");
            return;
        }
        // Does not update mLastSSOCheckTime; the throttle only applies once updateLastSSOCheckTime
        // has been called with a recent time.
        executeRemoteMethod(new CheckForSSOMethod());
    }
    
    /**
     * Allowed only when activated and when the host package passes the internal-app check against
     * the cached companion package; otherwise it throws RuntimeException before any bind.
     */
    public void requestSelectiveWipe() throws MaaS360SDKNotActivatedException {
    	
    	if (!mIsActivated) {
            throw new MaaS360SDKNotActivatedException();
    	}
    	
    	if (!MaaS360AppUtils.isInternalMaaS360App(getApplicationContext().getPackageName(), getInstalledMaaSApp())) {
    		throw new RuntimeException();
    	}
    	
        Maas360Logger.i(loggerName, "Requesting selective wipe");
        executeRemoteMethod(new RequestSelectiveWipeMethod());
    }
    
    /**
     * Only the docs package name derived from the cached companion may report; any other host
     * package gets a RuntimeException.
     */
    public void reportDocsUploadInfo(MaaS360DocsUploadInfo uploadInfo) throws MaaS360SDKNotActivatedException {
    	
    	if (!mIsActivated) {
            throw new MaaS360SDKNotActivatedException();
    	}
    	
    	if (!mApplicationContext.getPackageName().equals(MaaS360AppUtils.getMaaS360DocsPackageName(getInstalledMaaSApp()))) {
    		throw new RuntimeException();
    	}
    	
        Maas360Logger.i(loggerName, "Reporting docs usage info");
        executeRemoteMethod(new ReportDocsUploadInfoMethod(uploadInfo));
    }
    
    /**
     * Uses the package cached at construction, so it returns null if no companion was installed at
     * init, even if one was installed later.
     */
    public String getInstalledMaaSApp() {
        return mInstalledMaasApp == null ? null : mInstalledMaasApp.packageName;
    }

    /**
     * Sets the notification configuration on the DLP SDK.
     * @param blockingNotification
     *            The notification configuration to use
     */
    public void setBlockingNotification(IMaaS360SDKNotificationConfig blockingNotification) {
        MaaS360DLPSDK.getInstance().setBlockingNotification(blockingNotification);
    }
    
    /**
     * Returns the most recently resumed activity that has not stopped, from the stack shared by
     * all instances, or null when none is tracked.
     */
    public Activity getRunningActivity() {
        Activity activity = null;
        try {
            // peek throws EmptyStackException on an empty stack; the catch turns that into a null
            // result and a logged error.
            activity = mActivityStack.peek();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, "error getting activity : " + e.getMessage());
        }
        return activity;
    }
}
