package com.zalrenex.maas360.android.dlpsdk;

import android.app.Application;

import com.zalrenex.maas360.android.dlpsdk.eg.EnterpriseGatewayService;
import com.zalrenex.maas360.android.dlpsdk.model.MaaS360DLPPolicy;
import com.zalrenex.maas360.android.dlpsdk.model.MaaS360PolicyPayload;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SDK Entry class
 */
public class MaaS360DLPSDK {

    /**
     * Only a payload whose name equals this exactly sets the restriction flags.
     */
    private static final String CORE_SECURITY_POLICY_NAME = "Core Security Policy";
    private final IDLPPolicyAutoEnforceInfo mPolicyAutoEnforceInfo;
    private final Application mApplication;
    /**
     * Volatile, so an instance registered by one constructor is visible to getInstance on other
     * threads.
     */
    private static volatile MaaS360DLPSDK mDefaultInstance = null;

    /**
     * These flags stay false until a matching policy payload or a setter changes them.
     */
    private boolean mRestrictCopyPaste;
    private boolean mRestrictScreenshot;
    private boolean mRestrictExport;
    private Set<String> mWhitelistedApps;
    private EnterpriseGatewayService mEnterpriseGatewayService;
    private boolean mRestrictRootedDevice;
    private boolean shouldSuppressNotificationsOnContainerLock;
    private IMaaS360SDKNotificationConfig mBlockingNotification;
    private boolean isContainerLocked;
    private boolean isSecureViewerEnabled;

    /**
     * @return The default SDK instance. Null if the SDK has not been initialized.
     */
    public static MaaS360DLPSDK getInstance() {
        return mDefaultInstance;
    }

    /**
     * Constructor of the SDK class, which makes an instance and initializes it from a JSON policy.
     * <p>The SDK application would be considered as whitelisted APP by default</p>
     *
     * @param policyJson The policy as JSON
     * @param policyAutoEnforceInfo The auto policy enforcement data object
     */
    public MaaS360DLPSDK(String policyJson, final IDLPPolicyAutoEnforceInfo policyAutoEnforceInfo) {
        Gson gson = new Gson();
        MaaS360DLPPolicy maaS360DLPPolicy  = gson.fromJson(policyJson, MaaS360DLPPolicy.class);
        List<MaaS360PolicyPayload> policyPayloads = maaS360DLPPolicy.getPayload();

        // Payloads with other names are ignored. If several carry the core policy name, the last
        // one wins for every flag.
        for (MaaS360PolicyPayload currentPayload : policyPayloads) {
            if (CORE_SECURITY_POLICY_NAME.equals(currentPayload.getPayloadName())) {
                mRestrictCopyPaste = currentPayload.isDisableCopyPaste();
                mRestrictExport = currentPayload.isRestrictFileExport();
                mRestrictScreenshot = currentPayload.isRestrictScreenshot();
                mWhitelistedApps = currentPayload.getOpenWithApps();
                mRestrictRootedDevice = currentPayload.isRestrictJailbrokenDevice();
            }
        }
        // Only one instance is expected. Each constructor registers itself as the default, so a
        // later construction replaces an earlier one for all static callers.
        assert (null == mDefaultInstance);
        mDefaultInstance = this;
        mPolicyAutoEnforceInfo = policyAutoEnforceInfo;
        // Must be assigned before setInitializationData, which reads the package name from it.
        mApplication = MaaS360SecureApplication.getApplication();
        // Adds this application's package to the policy's open-with apps.
        setInitializationData();
    }



    /**
     * Constructor of the SDK class, which makes an instance and initializes it with
     * MaaS360SecureApplication.getApplication().
     * <p>The SDK application would be considered as whitelisted APP by default</p>
     *
     * @param policyAutoEnforceInfo The auto policy enforcement data object
     */
    public MaaS360DLPSDK(final IDLPPolicyAutoEnforceInfo policyAutoEnforceInfo) {
        // Delegates, so registration and whitelist setup match the two-argument constructor.
        this(MaaS360SecureApplication.getApplication(), policyAutoEnforceInfo);
    }

    /**
     * Constructor of the SDK class, which makes an instance and initializes it.
     *
     * @param application The application object of the SDK
     * @param policyAutoEnforceInfo The auto policy enforcement data object
     */
    public MaaS360DLPSDK(final Application application,
            final IDLPPolicyAutoEnforceInfo policyAutoEnforceInfo) {
        assert (null == mDefaultInstance);
        mDefaultInstance = this;
        mPolicyAutoEnforceInfo = policyAutoEnforceInfo;
        mApplication = application;
        setInitializationData();
    }

    /**
     * Constructor of the SDK class, which makes an instance and initializes it.
     *
     * @param application The application object of the SDK
     * @param policyAutoEnforceInfo The auto policy enforcement data object
     * @param blockingNotification Custom blocking Notification config
     */
    public MaaS360DLPSDK(final Application application,
            final IDLPPolicyAutoEnforceInfo policyAutoEnforceInfo,
            final IMaaS360SDKNotificationConfig blockingNotification) {
        assert (null == mDefaultInstance);
        mDefaultInstance = this;
        mPolicyAutoEnforceInfo = policyAutoEnforceInfo;
        mApplication = application;
        // Only this constructor or the setter supplies a blocking notification. Otherwise it stays
        // null.
        this.mBlockingNotification = blockingNotification;
        setInitializationData();
    }

    /**
     * @return The security policy auto enforcement data object
     */
    public IDLPPolicyAutoEnforceInfo getAutoEnforceInfo() {
        return mPolicyAutoEnforceInfo;
    }

    /**
     * @return <code>true</code> if disable copy paste policy is enabled for the SDK application
     */
    public boolean isRestrictCopyPaste() {
        return mRestrictCopyPaste;
    }

    /**
     * Set the disable copy paste policy.
     *
     * @param restrictCopyPaste <code>true</code> if disable copy paste policy is to be enabled for
     * this application
     */
    public void setRestrictCopyPaste(final boolean restrictCopyPaste) {
        this.mRestrictCopyPaste = restrictCopyPaste;
    }

    /**
     * @return <code>true</code> if restrict screen shot policy is enabled for the SDK application
     */
    public boolean isRestrictScreenshot() {
        return mRestrictScreenshot;
    }

    /**
     * Set the restrict screenshot policy.
     *
     * @param restrictScreenshot <code>true</code> if restrict screenshot policy is to be enabled
     * for this application
     */
    public void setRestrictScreenshot(final boolean restrictScreenshot) {
        this.mRestrictScreenshot = restrictScreenshot;
    }

    /**
     * @return <code>true</code> if restrict export policy is enabled for the SDK application
     */
    public boolean isRestrictExport() {
        return mRestrictExport;
    }

    /**
     * Set the restrict export policy.
     *
     * @param restrictExport <code>true</code> if restrict export policy is to be enabled for this
     * application
     */
    public void setRestrictExport(final boolean restrictExport) {
        this.mRestrictExport = restrictExport;
    }

    /**
     * @return the set of whitelisted apps for the SDK application
     */
    public Set<String> getWhitelistedApps() {
        // Returns the stored set itself, so changes made through it show up here.
        return mWhitelistedApps;
    }

    /**
     * Set the set of white listed apps.
     *
     * @param whitelistedApps The white list app set to be set
     */
    public void setWhitelistedApps(final Set<String> whitelistedApps) {
        // Stores the given set as is. A null argument replaces the default set holding this app's
        // package.
        this.mWhitelistedApps = whitelistedApps;
    }

    /**
     * @return The EnterpriseGatewayService object
     */
    public synchronized EnterpriseGatewayService getEnterpriseGatewayService() {
        if (mEnterpriseGatewayService == null) {
            mEnterpriseGatewayService = new EnterpriseGatewayService(mApplication);
        }
        return mEnterpriseGatewayService;
    }

    /**
     * @return <code>true</code> if app should not run when the device is found rooted
     */
    public boolean isRestrictRootedDevice() {
        return mRestrictRootedDevice;
    }

    /**
     * Set the app should not run on rooted device policy.
     *
     * @param restrictRootedDevice <code>true</code> if restrict rooted device policy is to be
     * enabled for this application
     */
    public void setRestrictRootedDevice(final boolean restrictRootedDevice) {
        this.mRestrictRootedDevice = restrictRootedDevice;
    }

    /**
     * @return <code>true</code> if no notifications to be shown when the container locks
     */
    public boolean isShouldSuppressNotificationsOnContainerLock() {
        return shouldSuppressNotificationsOnContainerLock;
    }

    /**
     * Sets whether the notifications generated by the app are suppressed when the container is
     * locked.
     *
     * @param shouldSuppressNotificationsOnContainerLock <code>true</code> if notifications should
     * be suppressed when the container is locked
     */
    public void setShouldSuppressNotificationsOnContainerLock(
            final boolean shouldSuppressNotificationsOnContainerLock) {
        this.shouldSuppressNotificationsOnContainerLock = shouldSuppressNotificationsOnContainerLock;
    }

    public IMaaS360SDKNotificationConfig getBlockingNotification() {
        return mBlockingNotification;
    }

    public void setBlockingNotification(final IMaaS360SDKNotificationConfig blockingNotification) {
        this.mBlockingNotification = blockingNotification;
    }

    /**
     * Only records the latest lock state. Nothing in this class reacts to it.
     */
    public void onContainerLockUpdate(final boolean lockUpdate) {
        this.isContainerLocked = lockUpdate;
    }

    public boolean isContainerLocked() {
        return this.isContainerLocked;
    }

    public boolean isSecureViewerEnabled() {
        return isSecureViewerEnabled;
    }

    public void onSecureViewerPolicyUpdate(final boolean isSecureViewerEnabled) {
        this.isSecureViewerEnabled = isSecureViewerEnabled;
    }

    /**
     * The whitelist holds the apps already set (the JSON policy's open-with apps) and this
     * application's package name.
     */
    private void setInitializationData() {
        final Set<String> whiteListedApps = mWhitelistedApps == null ? new HashSet<String>() : new HashSet<String>(mWhitelistedApps);
        whiteListedApps.add(mApplication.getPackageName());
        setWhitelistedApps(whiteListedApps);
    }
}
